package misavik.basicmodel;

import com.zenrivio.clientlib.ServerBase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpParametersUtil;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.lambdainterfacelib.IConsumer;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import misavik.bean.RefreshTokenRespData;
import misavik.util.TextUtil;

/**
 * RefershToken管理类，主要解决各个接口刷新Token时与实际Token已经发生变更的问题
 */
public class RefershTokenManager {
    /**
     * Volatile so the double-checked lock in getInstance never hands another thread a partly built
     * instance.
     */
    private static volatile RefershTokenManager instance;

    private IConsumer<CloudUserAuth> refershTokenInvalid;

    /**
     * token过期时间默认一小时，超过时间间隔需要重新获取token
     */
    private long expires_in = 60 * 60 * 1000L;

    //key=refersh_token
    private Map<String, CloudUserAuth> auths = new HashMap<>();

    /**
     * Private so getInstance is the only way to reach the one shared manager.
     */
    private RefershTokenManager() {

    }

    public static RefershTokenManager getInstance() {
        if (instance == null) {
            synchronized (RefershTokenManager.class) {
                if (instance == null) {
                    instance = new RefershTokenManager();
                }
            }
        }
        return instance;
    }

    /**
     * Synchronized so callers sharing one refresh token send at most one request per window; later
     * callers copy the stored result. Returns without change on null auth, an empty refresh token
     * or an unknown cloud tag.
     */
    public synchronized void refershToken(CloudUserAuth cloudAuth) {
        if (cloudAuth == null) {
            return;
        }

        if (TextUtil.isEmpty(cloudAuth.getRefershToken())) {
            return;
        }
        //判断refershToken存在列表中，如果存在表示已经刷新过了，将accesstoken同步
        if (auths.containsKey(cloudAuth.getRefershToken())) {
            // This entry is the object refreshed earlier; its access token, refresh token (which the
            // cloud may have replaced) and refresh time are copied onto the caller's object.
            CloudUserAuth backupauth = auths.get(cloudAuth.getRefershToken());
            cloudAuth.setAccessToken(backupauth.getAccessTokenWithoutRefresh());
            cloudAuth.setRefershToken(backupauth.getRefershToken());
            cloudAuth.setLastRefershTime(backupauth.getLastRefershTime());
        }
        long sendtime = System.currentTimeMillis();
        // Example: refreshed at t and called at t + 1,800,000 ms, which is under the 3,600,000 ms
        // default, so no request is sent.
        long duritime = sendtime - cloudAuth.getLastRefershTime();
        if (duritime < expires_in) {
            return;
        }

        HttpRequestData reqdata = new HttpRequestData();
        CloudClientConfig cloudconfig = CloudUrlConfig.getInstance().getCloudconfig(cloudAuth.getCloudTag());
        if (cloudconfig == null) {
            return;
        }
        HttpResponseData respdata = new HttpResponseData();
        try {
            Map<String, String> values = new HashMap<>();
            values.put("grant_type", "refresh_token");
            values.put("refresh_token", cloudAuth.getRefershToken());
            values.put("client_id", cloudconfig.getClient_id());
            // Box gets the client secret in the form and a fixed URL; other clouds post to their
            // configured token endpoint.
            if (cloudAuth.getCloudTag().equals("box")) {
                values.put("client_secret", cloudconfig.getSecret());
                reqdata.setUrl(ServerBase.of("https://www.box.com") + "/api/oauth2/token");
                reqdata.setBody(HttpParametersUtil.wrapform(values));
                respdata = HttpClient.getInstance().postFromUrl(reqdata);
            } else {
                reqdata.setUrl(cloudconfig.getTokenEndpoint());
                reqdata.setBody(HttpParametersUtil.wrapform(values));
                respdata = HttpClient.getInstance().postFromUrl(reqdata);
            }
            if (respdata != null) {
                // 刷新token过期或无效
                if (refershTokenInvalid != null && (respdata.getCode() == 462 || respdata.getCode() == 401)) {
                    refershTokenInvalid.accept(cloudAuth);
                } else if (respdata.getCode() == HttpURLConnection.HTTP_OK) {
                    // Reached for a 200 reply only, so an error reply leaves the token and its
                    // time as they are and the next call tries again.
                    RefreshTokenRespData data = new Gson().fromJson(respdata.getBody(), new TypeToken<RefreshTokenRespData>() {
                    }.getType());
                    // Keyed by the refresh token that was sent, before it may be replaced below,
                    // so callers still holding that token find this object.
                    if (!auths.containsKey(cloudAuth.getRefershToken())) {
                        auths.put(cloudAuth.getRefershToken(), cloudAuth);
                    }
                    cloudAuth.setAccessToken(data.getAccess_token());
                    // A reply without a new refresh token keeps the current one.
                    if (!TextUtil.isEmpty(data.getRefresh_token())) {
                        cloudAuth.setRefershToken(data.getRefresh_token());
                    }
                    // Set last, so any earlier exception leaves the old time and a later call
                    // tries again.
                    cloudAuth.setLastRefershTime(System.currentTimeMillis());
                }
            }
        } catch (Exception ex) {
            // Errors are only printed; nothing is rethrown to the caller.
            System.out.println("refershToken ex:" + ex.getMessage());
        }

    }

    /**
     * 用于刷新Token时，refreshToken过期或者无效，通过该事件进行处理刷新token过期或无效
     *
     * @param consumer 处理事件
     */
    public void registerRefershTokenInvaidEvent(IConsumer<CloudUserAuth> consumer) {
        // Only one handler is kept; registering replaces the previous one.
        refershTokenInvalid = consumer;
    }

    public void unRegisterRefershTokenInvaidEvent() {
        // From now on, 401 and 462 replies are parsed like any other reply.
        refershTokenInvalid = null;
    }

}
