/*
 * Moves a Dropbox item by posting from_path and to_path to the move endpoint from DropboxUtil. The
 * destination is rebuilt from the target parent and the given name, so a name different from the
 * current one also renames the item. On success the CloudRespData carries the new path as its file
 * id, and later calls use that id to reach the item.
 */
package misavik.dropbox;

import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.protocol.FileMetaData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import misavik.basicmodel.CloudMoveConfig;
import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.common.ICloudMove;
import misavik.util.CloudCheckUtil;
import misavik.util.TextUtil;

public class DropboxMove implements ICloudMove {

    @Override
    public CloudRespData move(CloudUserAuth userAuth, CloudMoveConfig moveCfg) throws IOException {
        // The file id, name and target parent in moveCfg must all be non-empty; otherwise the
        // result is null, the same as for missing auth.
        if (userAuth == null || TextUtil.isEmpty(userAuth.getAccessToken())
                || TextUtil.isEmpty(moveCfg.getFileId())
                || TextUtil.isEmpty(moveCfg.getFileName())
                || TextUtil.isEmpty(moveCfg.getToParentId())) {
            return null;
        }
        String url = new DropboxUtil().getMove();
        String targetPath;
        // Example: toParentId "/docs" with fileName "a.txt" gives "/docs/a.txt", and a root parent
        // gives "/a.txt".
        if (CloudCheckUtil.isCloudRoot(moveCfg.getToParentId())) {
            targetPath = String.format("/%s", moveCfg.getFileName());
        } else {
            targetPath = String.format("%s/%s", moveCfg.getToParentId(), moveCfg.getFileName());
        }
        // The target is converted once here for the body; the returned file id keeps the plain
        // path.
        String escapedTarget = TextUtil.ZHToUnicode(targetPath);
        String body = String.format("{\"from_path\":\"%s\",\"to_path\":\"%s\",\"allow_shared_folder\":false,\"autorename\":false,\"allow_ownership_transfer\":false}",
                TextUtil.ZHToUnicode(moveCfg.getFileId()),
                escapedTarget);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("Bearer %s", userAuth.getAccessToken()));
        HttpRequestData reqParam = new HttpRequestData();
        reqParam.setUrl(url);
        reqParam.setHeaders(headers);
        reqParam.setBody(body);
        HttpResponseData response = HttpClient.getInstance().post(reqParam);
        CloudRespData respData = new CloudRespData();
        // A null response leaves respData empty. A non-200 reply sets success to false and keeps
        // the reply body.
        if (response != null) {
            if (response.getCode() == 200) {
                // Only fileId and parentId are filled. Name, size and the folder flag are not set
                // on the result.
                FileMetaData meta = new FileMetaData();
                meta.setFileId(targetPath);
                meta.setParentId(moveCfg.getToParentId());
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
