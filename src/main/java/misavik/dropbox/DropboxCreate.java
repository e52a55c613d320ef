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

/**
 * Creates a Dropbox folder by path. The path also serves as the new folder's file id.
 */
public class DropboxCreate implements ICloudCreate {

    @Override
    public CloudRespData createFolder(CloudUserAuth userAuth, String fileName, String parentId) throws IOException {
        // Returns null when the token or name is missing, but an empty result object when the
        // request gets no response.
        if (userAuth == null || TextUtil.isEmpty(userAuth.getAccessToken())
                || TextUtil.isEmpty(fileName)) {
            return null;
        }
        String url = new DropboxUtil().getCreateUrl();
        String parentpath;
        // Root maps to "/name". Any other parent id is a path, so "/Docs" plus "Sub" gives
        // "/Docs/Sub".
        if (CloudCheckUtil.isCloudRoot(parentId)) {
            parentpath = String.format("/%s", fileName);
        } else {
            parentpath = String.format("%s/%s", parentId, fileName);
        }
        // Autorename is off, so a name clash fails instead of producing a renamed folder.
        String body = String.format("{\"path\":\"%s\", \"autorename\":false}", TextUtil.ZHToUnicode(parentpath));
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("Bearer %s", userAuth.getAccessToken()));
        HttpRequestData reqParam = new HttpRequestData();
        reqParam.setUrl(url);
        reqParam.setHeaders(headers);
        reqParam.setBody(body);
        HttpResponseData response = HttpClient.getInstance().post(reqParam);
        CloudRespData d = new CloudRespData();
        if (response != null) {
            if (response.getCode() == 200) {
                FileMetaData meta = new FileMetaData();
                meta.setFileName(fileName);
                meta.setParentId(parentId);
                meta.setFileId(parentpath);
                // The create time is the local clock at success, not a server value.
                meta.setCreateTime(System.currentTimeMillis());
                meta.setFolder(true);
                d.setSuccess(true);
                d.setFileMetaData(meta);
            } else {
                d.setSuccess(false);
                d.setBody(response.getBody());
            }
        }
        return d;
    }
}
