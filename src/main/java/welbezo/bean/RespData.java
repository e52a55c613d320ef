package welbezo.bean;

/**
 * Account body of a successful login, registration or binding reply: the profile body with the
 * account's uid and token.
 */
public class RespData extends UserInfoRespData {
    private String uid;
    private String token;

    public String getUid() {
        return uid;
    }

    public String getToken() {
        return token;
    }

    public boolean isIs_active() {
        return getIs_active();
    }

    public boolean isIs_disable() {
        return getIs_disable();
    }
}
