/*
 * Obtains a public shared link for a Dropbox path. getShareLink asks the server to create one, and
 * a 409 reply hands off to getShareLinkList, which queries the existing links for that path. Both
 * parse the reply into DropboxShareLinkResult and return its url. Both catch IOException and print
 * it, so on any failure callers get an empty string instead of an exception.
 */
package misavik.dropbox;

import com.zenrivio.clientlib.ServerBase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import misavik.basicmodel.CloudUserAuth;
import misavik.bean.dropbox.DropboxShareLinkResult;
import misavik.common.IShareLink;

public class DropboxShareLink implements IShareLink {
    @Override
    public String getShareLink(CloudUserAuth userAuth, String fileId) {
        // Here the path is serialized with Gson.toJson, which adds the quotes and JSON escaping
        // itself. That is why %s has no quotes around it, unlike the ZHToUnicode paths in the
        // other classes.
        String body = String.format("{\"path\": %s,\"settings\": {\"requested_visibility\": \"public\"}}", new Gson().toJson(fileId));
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("Bearer %s", userAuth.getAccessToken()));
        HttpRequestData reqParam = new HttpRequestData();
        reqParam.setUrl(ServerBase.of("https://api.dropboxapi.com") + "/2/sharing/create_shared_link_with_settings");
        reqParam.setHeaders(headers);
        reqParam.setBody(body);
        HttpResponseData response = null;
        try {
            response = HttpClient.getInstance().post(reqParam);
            if (response != null) {
                if (response.getCode() == 200) {
                    Gson gson = new Gson();
                    // A 200 reply that Gson parses to null also falls through to the empty string.
                    DropboxShareLinkResult result = gson.fromJson(response.getBody(), new TypeToken<DropboxShareLinkResult>() {
                    }.getType());
                    if (result != null) {
                        return result.getUrl();
                    }
                } else if (response.getCode() == 409) {
                    // a link already exists, look it up instead
                    return getShareLinkList(userAuth, fileId);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * Parses the list_shared_links reply into the same DropboxShareLinkResult type that the create
     * call uses. Any code other than 200, a null parse or an IOException gives an empty string.
     */
    public String getShareLinkList(CloudUserAuth userAuth, String fileId) {
        String body = String.format("{\"path\": %s}", new Gson().toJson(fileId));
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("Bearer %s", userAuth.getAccessToken()));
        HttpRequestData reqParam = new HttpRequestData();
        reqParam.setUrl(ServerBase.of("https://api.dropboxapi.com") + "/2/sharing/list_shared_links");
        reqParam.setHeaders(headers);
        reqParam.setBody(body);
        HttpResponseData response = null;
        try {
            response = HttpClient.getInstance().post(reqParam);
            if (response != null) {
                if (response.getCode() == 200) {
                    Gson gson = new Gson();
                    DropboxShareLinkResult result = gson.fromJson(response.getBody(), new TypeToken<DropboxShareLinkResult>() {
                    }.getType());
                    if (result != null) {
                        return result.getUrl();
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return "";
    }
}
