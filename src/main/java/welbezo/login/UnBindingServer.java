/*
 * Removes a linked third-party login from the signed-in account by sending a DELETE whose JSON
 * body names the service and its OAuth id, authorised with a Bearer token.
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
import welbezo.bean.OathLogin;

public class UnBindingServer {
    public boolean unBinding(String token ,String oauthId, String oauthType) throws IOException {
        // The service type and id fill the same OathLogin type the first binding call uses, here
        // with no token set.
        OathLogin loginReqData = new OathLogin();
        loginReqData.setService(oauthType);
        loginReqData.setOauth_id(oauthId);
        HttpRequestData httpRequestData = new HttpRequestData();
        Map<String,String> header = new HashMap<>();
        token = String.format("Bearer %s",token);
        header.put("Authorization",token);
        httpRequestData.setHeaders(header);
        httpRequestData.setUrl(UrlConfig.unbindingUrl);
        httpRequestData.setBody(new Gson().toJson(loginReqData));
        HttpResponseData responseData = HttpClient.getInstance().delete(httpRequestData);
        // Returns true only on HTTP 200; a null response or any other status gives false.
        if(responseData != null && responseData.getCode() == HttpURLConnection.HTTP_OK){
            return true;
        }else {
            return false;
        }
    }
}
