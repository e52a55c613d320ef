/*
 * Fetches a public link for a pCloud file with a GET to getfilepublink, sending the access token
 * as a Bearer header and reading the link from the JSON reply.
 */
package misavik.pcloud;

import com.zenrivio.clientlib.ServerBase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;

import java.util.HashMap;
import java.util.Map;

import misavik.basicmodel.CloudUserAuth;
import misavik.bean.pcloud.PcloudShareResult;
import misavik.common.IShareLink;

public class PcloudShareLink implements IShareLink {
    @Override
    public String getShareLink(CloudUserAuth cloudUserAuth, String cloudId) {

        String url = String.format("%s?fileid=%s",ServerBase.of("https://api.pcloud.com") + "/getfilepublink", cloudId);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("Bearer %s", cloudUserAuth.getAccessToken()));
        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setUrl(url);
        httpRequestData.setHeaders(headers);
        httpRequestData.setBody("");
        try {
            HttpResponseData response = HttpClient.getInstance().get(httpRequestData);

            // An empty string means no link: a null response, a nonzero result or any exception
            // caught below all end in "" rather than null.
            String shareLink = "";
            if(response != null) {

                Gson gson = new Gson();
                PcloudShareResult pcloudShareResult = gson.fromJson(response.getBody(), new TypeToken<PcloudShareResult>() {
                }.getType());
                // The HTTP status is never checked; only a parsed result of 0 lets the link
                // through.
                if(pcloudShareResult.getResult() == 0) {
                    shareLink = pcloudShareResult.getLink();
                }
            }
            return shareLink;
        } catch(Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
