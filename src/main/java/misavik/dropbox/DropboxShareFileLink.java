/*
 * Asks Dropbox to create a shared link for a file and reads back its url. The request is built
 * from the token and file id in ShareLinkData and posted as Gson JSON. The response is parsed by
 * status code: a new link's url on 200, or the existing link's url from the nested error on 409.
 */
package misavik.dropbox;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import misavik.bean.ShareLinkData;
import misavik.bean.dropbox.DropboxShareLinkData;
import misavik.bean.dropbox.DropboxShareLinkError;
import misavik.bean.dropbox.DropboxShareLinkResult;
import misavik.bean.dropbox.ShareLinkSetting;

public class DropboxShareFileLink {


    public void getDropboxShareLink(ShareLinkData data) throws IOException {

        Map<String, String> header = new HashMap<>();
        String url = new DropboxUtil().createFileLink();
        header.put("Authorization", String.format("Bearer %s", data.getToken()));
        DropboxShareLinkData linkRequest = new DropboxShareLinkData();
        // The file id is sent as the Dropbox path, so it must be a value Dropbox accepts as a
        // path.
        linkRequest.setPath(data.getFileId());
        ShareLinkSetting setting = new ShareLinkSetting();
        // An empty setting is still attached; it goes out as settings: {} because its null fields
        // are dropped.
        linkRequest.setSetting(setting);
        HttpRequestData requestData = new HttpRequestData();
        requestData.setHeaders(header);
        requestData.setUrl(url);
        requestData.setBody(new Gson().toJson(linkRequest));
        HttpResponseData responseData = HttpClient.getInstance().post(requestData);

        // A null response, or any status other than 200 and 409, ends the method without reading a
        // url.
        if (responseData != null) {
            if (responseData.getCode() == 200) {
                DropboxShareLinkResult result = new Gson().fromJson(responseData.getBody(), new TypeToken<DropboxShareLinkResult>() {
                }.getType());
                String url1 = result.getUrl();

            } else if (responseData.getCode() == 409) {
                // 409: a shared link already exists; take its url from the error metadata
                DropboxShareLinkError shareLinkError = new Gson().fromJson(responseData.getBody(), new TypeToken<DropboxShareLinkError>() {
                }.getType());
                // This expects the body to nest error, shared_link_already_exists and metadata;
                // Gson leaves absent keys null.
                String url1 = shareLinkError.getError().getShared_link_already_exists().getMetadata().getUrl();

            }
        }
    }


}
