/*
 * Creates a folder on Dropbox by posting a JSON path to the create endpoint from DropboxUtil, then
 * turns the HTTP outcome into a CloudRespData. The new folder's path doubles as its file id, so
 * later delete, rename or metadata calls are expected to receive that path. Missing auth, token or
 * name gives null. A null response gives an empty CloudRespData, and a non-200 reply carries the
 * raw body.
 */
package misavik.dropbox;

import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.protocol.FileMetaData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.common.ICloudCreate;
import misavik.util.CloudCheckUtil;
import misavik.util.TextUtil;

public class DropboxCreate implements ICloudCreate {

    @Override
    public CloudRespData createFolder(CloudUserAuth userAuth, String folderName, String parentId) throws IOException {
        if (userAuth == null || TextUtil.isEmpty(userAuth.getAccessToken())
                || TextUtil.isEmpty(folderName)) {
            return null;
        }
        String url = new DropboxUtil().getCreateUrl();
        String folderPath;
        // A root parent with folderName "Photos" gives "/Photos", and parent "/docs" gives
        // "/docs/Photos". A parent ending in '/', such as "/docs/", would give "/docs//Photos".
        if (CloudCheckUtil.isCloudRoot(parentId)) {
            folderPath = String.format("/%s", folderName);
        } else {
            folderPath = String.format("%s/%s", parentId, folderName);
        }
        // The path passes through TextUtil.ZHToUnicode before it is placed in the JSON path field.
        String body = String.format("{\"path\":\"%s\", \"autorename\":false}", TextUtil.ZHToUnicode(folderPath));
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("Bearer %s", userAuth.getAccessToken()));
        HttpRequestData reqParam = new HttpRequestData();
        reqParam.setUrl(url);
        reqParam.setHeaders(headers);
        reqParam.setBody(body);
        HttpResponseData response = HttpClient.getInstance().post(reqParam);
        CloudRespData respData = new CloudRespData();
        // When post returns null, respData is returned with neither success nor body set.
        if (response != null) {
            // On 200 the metadata is built locally from the inputs rather than parsed from the
            // reply. The create time comes from this device's clock.
            if (response.getCode() == 200) {
                FileMetaData meta = new FileMetaData();
                meta.setFileName(folderName);
                meta.setParentId(parentId);
                meta.setFileId(folderPath);
                meta.setCreateTime(System.currentTimeMillis());
                meta.setFolder(true);
                respData.setSuccess(true);
                respData.setFileMetaData(meta);
            } else {
                respData.setSuccess(false);
                respData.setBody(response.getBody());
            }
        }
        return respData;
    }
}
