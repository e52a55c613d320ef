/*
 * Creates an anonymous, view-only sharing link for a OneDrive item by POSTing its type and scope
 * to the share link URL, and returns the link's web URL. Both 200 and 201 are accepted as success.
 * The method does not declare IOException; every error ends in the empty string.
 */
package misavik.onedrive;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;

import java.util.HashMap;
import java.util.Map;

import misavik.basicmodel.CloudUserAuth;
import misavik.bean.onedrive.OnedriveShareLinkData;
import misavik.bean.onedrive.OnedriveShareLinkResult;
import misavik.common.IShareLink;

public class OnedriveShareLink implements IShareLink {

    @Override
    public String getShareLink(CloudUserAuth cloudUserAuth, String fileId) {
        OnedriveShareLinkData linkData = new OnedriveShareLinkData();
        linkData.setType("view");
        linkData.setScope("anonymous");
        Map<String, String> headers = new HashMap<>();
        // HTTP auth scheme names are case-insensitive, so "Bearer" here and "bearer" in the other
        // files are read the same.
        headers.put("Authorization", String.format("Bearer %s", cloudUserAuth.getAccessToken()));
        String url = new OnedriveUtil().getShareLink(fileId);
        HttpRequestData request = new HttpRequestData();
        request.setUrl(url);
        request.setHeaders(headers);
        request.setBody(new Gson().toJson(linkData));
        String shareLink = "";
        try {
            HttpResponseData response = HttpClient.getInstance().post(request);
            // Codes other than 200 and 201 also leave the link empty, without any exception being
            // thrown.
            if (response != null && (response.getCode() == 200 || response.getCode() == 201)) {
                OnedriveShareLinkResult result = new Gson().fromJson(response.getBody(), new TypeToken<OnedriveShareLinkResult>() {
                }.getType());
                shareLink = result.getLink().getWebUrl();
            }
        } catch (Exception e) {
            // any failure yields an empty link
            e.printStackTrace();
        }
        return shareLink;
    }
}
