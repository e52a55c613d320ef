/*
 * Asks the server to change the signed-in user's email by posting a body with only the new address
 * set, sending the token as a Bearer Authorization header, and reports the outcome as a boolean.
 */
package welbezo.login;

import com.google.gson.Gson;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import welbezo.basicmodel.UrlConfig;
import welbezo.bean.RegisterReqData;

public class ModifyEmail {
    public boolean modifyEmail(
            String token , String email) throws IOException {
        RegisterReqData registerReqData = new RegisterReqData();
        HttpRequestData requestData = new HttpRequestData();
        requestData.setUrl(UrlConfig.modifEmailUrl);
        Map<String, String> headerData = new HashMap<>();
        // The token is wrapped without any check, so a null token goes out as "Bearer null".
        token = String.format("Bearer %s", token);
        headerData.put("Authorization", token);
        requestData.setHeaders(headerData);
        registerReqData.setEmail(email);
        requestData.setBody(new Gson().toJson(registerReqData));
        HttpResponseData responseData = HttpClient.getInstance().post(requestData);
        // A null response and every status but 200 both give false, so callers cannot tell a
        // missing reply from a rejected change.
        if (responseData != null && responseData.getCode() == HttpURLConnection.HTTP_OK) {
            return true;
        } else {
            return false;
        }
    }
}
