/*
 * Moves a OneDrive item to another parent folder under a given name, with a PATCH that sets
 * parentReference.id and name in one request. A 200 reply is success, and only the file id is
 * copied into the returned metadata. Other codes return the body. A null response returns a
 * CloudRespData with neither success nor body set.
 */
package misavik.onedrive;

import com.google.gson.Gson;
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
import misavik.util.TextUtil;

public class OnedriveMove implements ICloudMove {
    @Override
    public CloudRespData move(CloudUserAuth cloudUserAuth, CloudMoveConfig cloudMoveConfig) throws IOException {
        // File id, name and target parent must all be present; the name is always sent, so passing
        // the current name keeps it unchanged.
        if(cloudUserAuth == null || TextUtil.isEmpty(cloudUserAuth.getAccessToken()) || TextUtil.isEmpty(cloudMoveConfig.getFileId()) || TextUtil.isEmpty(cloudMoveConfig.getFileName()) || TextUtil.isEmpty(cloudMoveConfig.getToParentId())){
            return null;
        }
        String url = new OnedriveUtil().getMove(cloudMoveConfig.getFileId());
        // values are written as escaped JSON string literals
        Gson gson = new Gson();
        // For example, parent abc and name a.txt give
        // {"parentReference":{"id":"abc"},"name":"a.txt"}.
        String body = String.format("{\"parentReference\":{\"id\":%s},\"name\":%s}", gson.toJson(cloudMoveConfig.getToParentId()), gson.toJson(cloudMoveConfig.getFileName()));
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("bearer %s", cloudUserAuth.getAccessToken()));
        HttpRequestData request = new HttpRequestData();
        request.setUrl(url);
        request.setHeaders(headers);
        request.setBody(body);
        HttpResponseData response = HttpClient.getInstance().patch(request);
        CloudRespData cloudRespData = new CloudRespData();
        if (response != null) {
            if (response.getCode() == 200) {
                FileMetaData fileMetaData = new FileMetaData();
                fileMetaData.setFileId(cloudMoveConfig.getFileId());
                cloudRespData.setFileMetaData(fileMetaData);
                cloudRespData.setSuccess(true);
            } else {
                cloudRespData.setBody(response.getBody());
                cloudRespData.setSuccess(false);
            }
        }
        return cloudRespData;
    }
}
