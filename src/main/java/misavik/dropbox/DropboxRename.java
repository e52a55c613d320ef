/*
 * Renames a Dropbox item in place by sending its current path and a sibling path that carries the
 * new name to the rename endpoint from DropboxUtil. The file id is the item's full path, so the
 * parent is found by cutting off the last segment. On success the returned metadata uses the new
 * path as its id.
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
import misavik.common.ICloudRename;
import misavik.util.TextUtil;

public class DropboxRename implements ICloudRename {

    @Override
    public CloudRespData rename(CloudUserAuth userAuth, String fileId, String name,
                                boolean isFolder) throws IOException {
        if (userAuth == null || TextUtil.isEmpty(userAuth.getAccessToken())
                || TextUtil.isEmpty(name)
                || TextUtil.isEmpty(fileId)) {
            return null;
        }
        String url = new DropboxUtil().getRenameUrl();
        // parent path including its trailing '/'
        String parentId = fileId.substring(0, fileId.lastIndexOf(fileId.substring(fileId.lastIndexOf('/') + 1)));
        // Example: fileId "/docs/a.txt" with name "b.txt". The last segment "a.txt" starts at
        // index 6, so parentId is "/docs/" and targetpath is "/docs/b.txt". A root item "/a.txt"
        // gives "/b.txt".
        String targetpath = parentId + name;
        String body = String.format("{\"from_path\":\"%s\",\"to_path\":\"%s\",\"allow_shared_folder\":false,\"autorename\":false,\"allow_ownership_transfer\":false}",
                TextUtil.ZHToUnicode(fileId),
                TextUtil.ZHToUnicode(targetpath));
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("Bearer %s", userAuth.getAccessToken()));
        HttpRequestData reqParam = new HttpRequestData();
        reqParam.setUrl(url);
        reqParam.setHeaders(headers);
        reqParam.setBody(body);
        HttpResponseData response = HttpClient.getInstance().post(reqParam);
        CloudRespData respData = new CloudRespData();
        // The result has the same shape as a move: a null response gives an empty respData, 200
        // gives success with metadata, and any other code gives failure with the body.
        if (response != null) {
            if (response.getCode() == 200) {
                // Parent id is not set, and the folder flag echoes the caller's isFolder rather
                // than the server's reply.
                FileMetaData meta = new FileMetaData();
                meta.setFileId(targetpath);
                meta.setFileName(name);
                meta.setFolder(isFolder);
                respData.setFileMetaData(meta);
                respData.setSuccess(true);
            } else {
                respData.setSuccess(false);
                respData.setBody(response.getBody());
            }
        }
        return respData;
    }
}
