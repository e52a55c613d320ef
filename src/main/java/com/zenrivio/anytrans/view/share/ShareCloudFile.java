/*
 * Creates a public share link for a cloud file. It posts the share settings as JSON, authorised
 * with the logged-in user's bearer token, and builds a share-page address from the id in the
 * response.
 */
package com.zenrivio.anytrans.view.share;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anytrans.bean.ShareLinkBean;
import com.zenrivio.anytrans.share.ShareCloudItem;
import com.zenrivio.anytrans.view.login.LoginManager;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;

import java.util.HashMap;
import java.util.Map;

public class ShareCloudFile {

    /**
     * Returns the share-page address built from the response id, or an empty string in four cases:
     * no response, a status other than 200, a body that parses to null, or any exception. Expiry,
     * password and download limit are passed through unchanged as strings.
     */
    public String shareCloudFileLink(String url, String expiredDays, String password, String downloadTimes) {
        Map<String, String> header = new HashMap<>();
        // The token is read from LoginManager on every call, so the header always carries the
        // current session's token.
        header.put("Authorization", String.format("Bearer %s", LoginManager.getInstance().getToken()));
        ShareCloudItem shareCloudItem = new ShareCloudItem();
        // Every link created here is marked public.
        shareCloudItem.setIs_public("true");
        shareCloudItem.setUrl(url);
        shareCloudItem.setExpired_days(expiredDays);
        shareCloudItem.setPassword(password);
        shareCloudItem.setDownload_times(downloadTimes);


        Gson gson = new Gson();
        HttpRequestData requestData = new HttpRequestData();
        requestData.setUrl("https://cdn.fileshare.example/api/share/create");
        requestData.setHeaders(header);
        requestData.setBody(gson.toJson(shareCloudItem));
        try {
            // The post is synchronous, so the calling thread waits for the server's reply.
            HttpResponseData responseData = HttpClient.getInstance().post(requestData);
            if (null != responseData && responseData.getCode() == 200) {
                String responseBody = responseData.getBody();
                Gson google = new Gson();
                ShareLinkBean shareLinkBean = google.fromJson(responseBody, new TypeToken<ShareLinkBean>() {
                }.getType());
                if (null != shareLinkBean) {
                    return String.format("https://share.fileshare.example/%s", shareLinkBean.getId());
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
        // The empty string is the only failure value callers receive.
        return "";
    }
}
