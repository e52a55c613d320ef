/*
 * Shares a Drive file and returns a link to it using two requests: a POST that creates a
 * permission with the given role and type, then a GET of the file's metadata to read its web view
 * link. Both requests carry the same bearer token from ShareLinkData. An empty string signals a
 * failed status at either step.
 */
package misavik.googledrive;

import com.zenrivio.clientlib.ServerBase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import misavik.bean.ShareLinkData;
import misavik.bean.googledrive.GoogleShareLinkData;
import misavik.bean.googledrive.GoogleShareLinkResult;

public class GoogleShareFileLink {


    /**
     * Posts the caller's role and type to the file's permissions endpoint and returns the file's
     * web view link. The metadata read follows only on an exact 200 status; otherwise "" is
     * returned.
     */
    public String getGoogleShareLink(ShareLinkData data) throws IOException {
        // The file id is formatted into the path. fields=* asks for every permission field in the
        // reply, though only the status is checked.
        String urlTemplate = ServerBase.of("https://www.googleapis.com") + "/drive/v3/files/%s/permissions?fields=*";
        String url = String.format(urlTemplate, data.getFileId());

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("Bearer %s", data.getToken()));

        GoogleShareLinkData linkData = new GoogleShareLinkData();
        linkData.setRole(data.getRole());
        linkData.setType(data.getType());

        HttpRequestData requestData = new HttpRequestData();
        requestData.setHeaders(headers);

        Gson gson = new Gson();
        // The serialized permission holds just role and type, both passed through unchanged from
        // the caller.
        requestData.setBody(gson.toJson(linkData));

        requestData.setUrl(url);

        HttpResponseData respData = HttpClient.getInstance().post(requestData);

        if (respData != null && respData.getCode() == 200) {
            return getWebViewLink(data.getToken(), data.getFileId());
        }
        return "";
    }

    /**
     * Reads the file's metadata with fields=* and returns its webViewLink. A null response or any
     * status other than 200 yields an empty string.
     */
    private String getWebViewLink(String token, String fileId) throws IOException {
        String tempalte = ServerBase.of("https://www.googleapis.com") + "/drive/v3/files/%s?fields=*";
        String urlString = String.format(tempalte, fileId);

        HttpRequestData reqData = new HttpRequestData();
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("Bearer %s", token));
        reqData.setHeaders(headers);
        reqData.setBody("");
        reqData.setUrl(urlString);

        HttpResponseData respData = HttpClient.getInstance().get(reqData);

        if (respData != null && respData.getCode() == 200) {
            Gson gson = new Gson();
            GoogleShareLinkResult linkResult =
                    gson.fromJson(respData.getBody(), new TypeToken<GoogleShareLinkResult>() {
                    }.getType());
            return linkResult.getWebViewLink();
        }

        return "";
    }
}
