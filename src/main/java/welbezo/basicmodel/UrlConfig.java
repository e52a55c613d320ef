package welbezo.basicmodel;

import com.zenrivio.clientlib.ServerBase;

public class UrlConfig {
    /**
     * Read only by the initializers below, so reassigning it later would not change any URL
     * already built.
     */
    private static String host = "accounts.service.example";
    /**
     * The fields are public and not final, so any code may replace a URL at run time.
     */
    public static String registerUrl = String.format("%s/api/auth/register", ServerBase.of("https://" + host));
    public static String loginUrl = String.format("%s/api/auth/login", ServerBase.of("https://" + host));
    public static String activityAccountUrl = String.format("%s/api/auth/active", ServerBase.of("https://" + host));
    public static String getPassWordUrl = String.format("%s/api/auth/password", ServerBase.of("https://" + host));
    public static String bindingOauthUrl = String.format("%s/api/auth/oauth1", ServerBase.of("https://" + host));
    public static String bindingOauthUr2 = String.format("%s/api/auth/oauth2", ServerBase.of("https://" + host));
    public static String unbindingUrl = String.format("%s/api/auth/oauth", ServerBase.of("https://" + host));
    public static String modifEmailUrl = String.format("%s/api/auth/email", ServerBase.of("https://" + host));
    public static String modifyPasswordUrl = String.format("%s/api/user/password", ServerBase.of("https://" + host));
    public static String updataChangeAvatar = String.format("%s/api/user/avatar", ServerBase.of("https://" + host));
    public static String getUserInfoUrl = String.format("%s/api/user", ServerBase.of("https://" + host));
    public static String uploadRecord = String.format("%s/api/log", ServerBase.of("https://" + host));

}
