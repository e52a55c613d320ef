/*
 * Requests a OneDrive sharing link for a file and reads back its web url. The file id goes into
 * the URL built by OnedriveUtil. The link type and scope from ShareLinkData go in the JSON body,
 * and the token goes in a Bearer header.
 */
package misavik.onedrive;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import misavik.bean.ShareLinkData;
import misavik.bean.onedrive.OnedriveShareLinkData;
import misavik.bean.onedrive.OnedriveShareLinkResult;

public class OnedriveShareFileLink {

    public void getShareLint(ShareLinkData data) throws IOException {

        OnedriveShareLinkData linkRequest = new OnedriveShareLinkData();
        linkRequest.setType(data.getType());
        linkRequest.setScope(data.getScope());
        Map<String, String> header = new HashMap<>();
        header.put("Authorization", String.format("Bearer %s", data.getToken()));
        // Unlike the Dropbox call, the file is identified in the URL, not in the body.
        String url = new OnedriveUtil().getShareLink(data.getFileId());
        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setUrl(url);
        httpRequestData.setHeaders(header);
        httpRequestData.setBody(new Gson().toJson(linkRequest));
        HttpResponseData responseData = HttpClient.getInstance().post(httpRequestData);
        if (responseData != null) {
            // Both 200 and 201 count as success; other codes and a null response yield no url.
            if (responseData.getCode() == 200 || responseData.getCode() == 201) {
                OnedriveShareLinkResult result = new Gson().fromJson(responseData.getBody(), new TypeToken<OnedriveShareLinkResult>() {
                }.getType());
                // The url is read from the nested link object, so the body must contain link with
                // a webUrl.
                String url1 = result.getLink().getWebUrl();

            }
        }
    }
}
