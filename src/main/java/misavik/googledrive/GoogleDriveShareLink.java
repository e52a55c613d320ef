/*
 * Makes a Google Drive item viewable by anyone who has its link, then returns that link. It first
 * POSTs a reader permission for anyone. Only if that call returns status 200 does it read the
 * item's metadata to take its web view link. A non-200 status, a null reply or an exception each
 * end in an empty string.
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

import misavik.basicmodel.CloudUserAuth;
import misavik.bean.googledrive.GoogleShareLinkData;
import misavik.bean.googledrive.GoogleShareLinkResult;
import misavik.common.IShareLink;

public class GoogleDriveShareLink implements IShareLink {
    @Override
    public String getShareLink(CloudUserAuth cloudUserAuth, String fileId) {
        String urlPath = String.format(ServerBase.of("https://www.googleapis.com") + "/drive/v3/files/%s/permissions?fields=*", fileId);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("Bearer %s", cloudUserAuth.getAccessToken()));
        GoogleShareLinkData googleShareLinkData = new GoogleShareLinkData();
        // Role reader with type anyone grants view-only access to everyone who has the link.
        googleShareLinkData.setRole("reader");
        googleShareLinkData.setType("anyone");

        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setHeaders(headers);
        httpRequestData.setBody(new Gson().toJson(googleShareLinkData));
        httpRequestData.setUrl(urlPath);
        // Exceptions from either request are caught and printed here, which is why this method
        // declares no IOException.
        try {
            HttpResponseData httpResponseData = HttpClient.getInstance().post(httpRequestData);
            if (httpResponseData != null && httpResponseData.getCode() == 200) {
                // The link is read only after the permission has been added, so the returned link
                // can be opened by anyone.
                return getWebViewLink(cloudUserAuth.getAccessToken(),fileId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return "";
    }

    private String getWebViewLink(String accessToken, String fileId) throws IOException {
        String urlPath = String.format(ServerBase.of("https://www.googleapis.com") + "/drive/v3/files/%s?fields=*", fileId);
        HttpRequestData httpRequestData = new HttpRequestData();
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("Bearer %s", accessToken));
        httpRequestData.setHeaders(headers);
        httpRequestData.setBody("");
        httpRequestData.setUrl(urlPath);

        HttpResponseData httpResponseData = HttpClient.getInstance().get(httpRequestData);
        // A null reply or a non-200 status gives an empty string, the same as the failure paths in
        // getShareLink.
        if (httpResponseData != null) {
            if (httpResponseData.getCode() == 200) {
                GoogleShareLinkResult googleShareLinkResult = new Gson().fromJson(httpResponseData.getBody(), new TypeToken<GoogleShareLinkResult>() {
                }.getType());
                return googleShareLinkResult.getWebViewLink();
            }
        }

        return "";
    }
}
