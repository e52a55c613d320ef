/*
 * Signs a user in to the drive service through up to three HTTP steps that share one
 * iCloudLoginData and the HTTP client held by the iCloudDriveClientManager singleton. login posts
 * the account credentials to the sign-in endpoint. On 200 it stores the session id, scnt and
 * session token, then calls loginCommon. On any other status it keeps the code, session id and
 * scnt so that twofactorSendCode can answer the challenge. That method posts the user's code with
 * those saved headers and, on 204, takes the new token and also calls loginCommon, which exchanges
 * the token for an account login and records the dsid in the manager.
 */
package misavik.iclouddrive;

import com.zenrivio.clientlib.ServerBase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpClientSurpportCookie;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import misavik.bean.Account;
import misavik.bean.iclouddrive.SecurityCode;
import misavik.bean.iclouddrive.iCloudDriveCommonLoginReqData;
import misavik.bean.iclouddrive.iCloudDriveLoginReqData;
import misavik.bean.iclouddrive.iCloudDriveLoginRespData;
import misavik.bean.iclouddrive.iCloudDriveSecurityCodeReqData;
import misavik.common.ILogin;

public class iCloudDriveLogin implements ILogin {
    private String clientId;

    /**
     * Shared by login, loginCommon and twofactorSendCode, and every login call returns this same
     * instance, so fields a later call does not set keep their earlier values.
     */
    private iCloudLoginData cloudLoginData;

    public iCloudDriveLogin() {
        // The client id is read once here and reused in every loginCommon URL.
        clientId = iCloudDriveClientManager.getInstance().getClientId();
        cloudLoginData = new iCloudLoginData();
    }

    @Override
    public iCloudLoginData login(Account account) throws IOException {
        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setUrl(ServerBase.of("https://idmsa.apple.com") + "/appleauth/auth/signin");
        Map<String, String> headerMaps = new HashMap<>();
        headerMaps.put("X-Apple-Widget-Key", "83545bf919730e51dbfba24e7e8a78d2");
        headerMaps.put("Accept", "application/json, text/javascript, */*; q=0.01");
        httpRequestData.setHeaders(headerMaps);
        iCloudDriveLoginReqData iCloudDriveLoginReqData = new iCloudDriveLoginReqData();
        iCloudDriveLoginReqData.setAccountName(account.getEmail());
        iCloudDriveLoginReqData.setPassword(account.getPassword());
        iCloudDriveLoginReqData.setRememberMe(true);
        iCloudDriveLoginReqData.setTrustTokens(new ArrayList<>());
        httpRequestData.setBody(new Gson().toJson(iCloudDriveLoginReqData));

        // If post returns null, cloudLoginData is left untouched and returned with whatever it
        // already held.
        HttpResponseData httpResponseData = iCloudDriveClientManager.getInstance().getiHttpClient().post(httpRequestData);
        if (httpResponseData != null) {
            if (httpResponseData.getCode() == HttpURLConnection.HTTP_OK) {
                cloudLoginData.setCode(HttpURLConnection.HTTP_OK);
                cloudLoginData.setAppleSessionId(httpResponseData.getRespHeaders().get("X-Apple-ID-Session-Id"));
                cloudLoginData.setScuritySCNT(httpResponseData.getRespHeaders().get("scnt"));
                cloudLoginData.setToken(httpResponseData.getRespHeaders().get("X-Apple-Session-Token"));
                // loginCommon must run after the token is stored, because it reads the token from
                // cloudLoginData. setLogin(true) follows whatever loginCommon did, since
                // loginCommon reports nothing back.
                loginCommon();
                iCloudDriveClientManager.getInstance().setLogin(true);
            } else {
                // A non-200 answer leaves the token unset but saves the session id and scnt
                // headers, which twofactorSendCode sends back with the security code.
                cloudLoginData.setCode(httpResponseData.getCode());
                cloudLoginData.setAppleSessionId(httpResponseData.getRespHeaders().get("X-Apple-ID-Session-Id"));
                cloudLoginData.setScuritySCNT(httpResponseData.getRespHeaders().get("scnt"));
            }
        }
        return cloudLoginData;
    }

    public void loginCommon() throws IOException {
        HttpRequestData httpRequestData = new HttpRequestData();
        // The clientId fills the single %s in the query string.
        httpRequestData.setUrl(String.format(ServerBase.of("https://setup.icloud.com") + "/setup/ws/1/accountLogin?clientBuildNumber=17HHotfix8&clientId=%s&clientMa" +
                "steringNumber=17HHotfix8", clientId));
        Map<String, String> headerMaps = new HashMap<>();
        headerMaps.put("Origin", "https://www.icloud.com");
        httpRequestData.setHeaders(headerMaps);
        iCloudDriveCommonLoginReqData iCloudDriveCommonLoginReqData = new iCloudDriveCommonLoginReqData();
        iCloudDriveCommonLoginReqData.setDsWebAuthToken(cloudLoginData.getToken());
        iCloudDriveCommonLoginReqData.setExtended_login(true);
        httpRequestData.setBody(new Gson().toJson(iCloudDriveCommonLoginReqData));

        HttpResponseData httpResponseData = iCloudDriveClientManager.getInstance().getiHttpClient().post(httpRequestData);
        if (httpResponseData != null && httpResponseData.getCode() == HttpURLConnection.HTTP_OK) {
            iCloudDriveLoginRespData iCloudDriveLoginRespData = new Gson().fromJson(httpResponseData.getBody(),
                    new TypeToken<iCloudDriveLoginRespData>() {
                    }.getType());
            // Only a parsed body that carries dsInfo updates the manager; any other outcome leaves
            // the stored dsid and the cookie setting as they were.
            if (iCloudDriveLoginRespData != null && iCloudDriveLoginRespData.getDsInfo() != null) {
                iCloudDriveClientManager.getInstance().setDsId(iCloudDriveLoginRespData.getDsInfo().getaDsID());
                // The cast requires the manager's client to be a HttpClientSurpportCookie, and
                // setChangeCookie(false) is reached only after a dsid has been saved.
                HttpClientSurpportCookie httpClientSurpportCookie = (HttpClientSurpportCookie) iCloudDriveClientManager.getInstance().getiHttpClient();
                httpClientSurpportCookie.setChangeCookie(false);
            }
        }
    }

    /**
     * Returns the status code of the verification post. Only a 204 causes the new session token to
     * be read from the response headers and passed through loginCommon. The method requires login
     * to have run first, so that a session id and scnt are stored.
     */
    public int twofactorSendCode(String code) throws IOException{
        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setUrl(ServerBase.of("https://idmsa.apple.com") + "/appleauth/auth/verify/trusteddevice/securitycode");
        Map<String, String> headers = new HashMap<>();
        headers.put("Accept", "application/json");
        headers.put("Origin", "https://www.icloud.com");
        headers.put("X-Apple-Widget-Key", "83545bf919730e51dbfba24e7e8a78d2");
        // Both values come from the earlier non-200 login response held in cloudLoginData.
        headers.put("X-Apple-ID-Session-Id", cloudLoginData.getAppleSessionId());
        headers.put("scnt", cloudLoginData.getScuritySCNT());
        httpRequestData.setHeaders(headers);
        iCloudDriveSecurityCodeReqData iCloudDriveSecurityCodeData = new iCloudDriveSecurityCodeReqData();
        SecurityCode securityCode = new SecurityCode();
        securityCode.setCode(code);
        iCloudDriveSecurityCodeData.setSecurityCode(securityCode);
        httpRequestData.setBody(new Gson().toJson(iCloudDriveSecurityCodeData));
        HttpResponseData httpResponseData = iCloudDriveClientManager.getInstance().getiHttpClient().post(httpRequestData);
        if (httpResponseData != null && httpResponseData.getCode() == HttpURLConnection.HTTP_NO_CONTENT) {
            cloudLoginData.setToken(httpResponseData.getRespHeaders().get("X-Apple-Session-Token"));
            loginCommon();
            iCloudDriveClientManager.getInstance().setLogin(true);
        }
        return httpResponseData.getCode();
    }

}
