/*
 * Asks the server to send an account activation email for the user identified by a Bearer token,
 * using a GET with an empty body, and returns true only on HTTP 200.
 */
package welbezo.login;

import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import welbezo.basicmodel.UrlConfig;

public class SendActivityEmail {
    public boolean activityAccount(String token) throws IOException {
        HttpRequestData requestData = new HttpRequestData();
        requestData.setUrl(UrlConfig.activityAccountUrl);
        Map<String,String> headData = new HashMap<>();
        // A null token becomes "Bearer null" without any check.
        token = String.format("Bearer %s",token);
        headData.put("Authorization",token);
        requestData.setHeaders(headData);
        requestData.setBody("");
        HttpResponseData responseData = HttpClient.getInstance().get(requestData);
        // A null response and any non-200 status both give false.
        if(responseData != null && responseData.getCode() == HttpURLConnection.HTTP_OK){
            return true;
        }else {
            return false;
        }
    }
}
