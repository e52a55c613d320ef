/*
 * Moves a Google Drive item between folders with one PATCH whose query parameters add the new
 * parent and remove the old one. Root parent ids are rewritten to Drive's root alias inside the
 * caller's CloudMoveConfig itself, so the caller sees the rewritten values afterwards. A
 * CloudRespData is always returned; on status 200 it holds a FileMetaData carrying only the file
 * id.
 */
package misavik.googledrive;

import com.zenrivio.clientlib.ServerBase;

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

public class GoogleDriveMove implements ICloudMove {
    @Override
    public CloudRespData move(CloudUserAuth cloudUserAuth, CloudMoveConfig cloudMoveConfig) throws IOException {
        if (CloudCheckUtil.isCloudRoot(cloudMoveConfig.getToParentId())) {
            cloudMoveConfig.setToParentId("root");
        }

        if (CloudCheckUtil.isCloudRoot(cloudMoveConfig.getFromParantId())){
            cloudMoveConfig.setFromParantId("root");
        }
        // For example, moving an item from root into folder abc gives
        // addParents=abc&removeParents=root&fields=*.
        String params = String.format("addParents=%s&removeParents=%s&fields=*", cloudMoveConfig.getToParentId(), cloudMoveConfig.getFromParantId());
        String urlPath = String.format(ServerBase.of("https://www.googleapis.com") + "/drive/v3/files/%s?%s",
                cloudMoveConfig.getFileId()
                , params);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("Bearer %s", cloudUserAuth.getAccessToken()));
        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setUrl(urlPath);
        httpRequestData.setHeaders(headers);
        // The JSON body sets only an empty description, so the item's description is also set to
        // empty text; the move itself is carried by the query parameters.
        httpRequestData.setBody("{\"description\": \"\"}");
        HttpResponseData httpResponseData = HttpClient.getInstance().patch(httpRequestData);
        CloudRespData cloudRespData = new CloudRespData();
        if (httpResponseData!=null){
            if (httpResponseData.getCode() == 200){
                FileMetaData fileMetaData =new FileMetaData();
                fileMetaData.setFileId(cloudMoveConfig.getFileId());
                cloudRespData.setFileMetaData(fileMetaData);
                cloudRespData.setSuccess(true);
            }else {
                // On failure the raw body is kept for the caller. A null reply leaves the object
                // in its default state.
                cloudRespData.setBody(httpResponseData.getBody());
                cloudRespData.setSuccess(false);
            }
        }
        return cloudRespData;
    }
}
