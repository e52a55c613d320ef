/*
 * Requests a password-reset email by posting a UserInfoData with just the email set to the
 * password endpoint, returning true only on HTTP 200.
 */
package welbezo.login;

import com.google.gson.Gson;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;

import java.io.IOException;
import java.net.HttpURLConnection;

import welbezo.basicmodel.UrlConfig;
import welbezo.basicmodel.UserInfoData;
import welbezo.util.TextUtil;

public class sendFindPassWordEmail {
    public boolean findPassWord(String email) throws IOException {
        // An address that TextUtil.isEmpty treats as empty returns false before any request is
        // made.
        if(TextUtil.isEmpty(email)) return false;
        UserInfoData userInfoData = new UserInfoData();
        userInfoData.setEmail(email);
        HttpRequestData requestData = new HttpRequestData();
        requestData.setUrl(UrlConfig.getPassWordUrl);
        // The whole UserInfoData is serialized, so any other fields it holds go into the body
        // along with the email.
        String body = new Gson().toJson(userInfoData);
        requestData.setBody(body);
        HttpResponseData responseData = HttpClient.getInstance().post(requestData);
        if(responseData != null && responseData.getCode() == HttpURLConnection.HTTP_OK){
            return true;
        }else{
            return false;
        }
    }
}
