/*
 * Moves a pCloud file or folder into another folder with an authenticated PUT to the address
 * PcloudUtil.moveUrl builds from the folder flag, item id and target parent id. The JSON reply is
 * read into the same model used for folder creation. A zero result gives success with the item id,
 * new parent and the name given in the reply. Any other result or HTTP status gives success false
 * with the raw body.
 */
package misavik.pcloud;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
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
import misavik.bean.pcloud.PcloudRespCreateData;
import misavik.common.ICloudMove;
import misavik.util.TextUtil;

public class PcloudMove implements ICloudMove {
    /**
     * Returns null for a missing token, or when the item id, file name or target parent id is
     * empty. If the HTTP client returns null, the CloudRespData comes back without success or body
     * set here.
     */
    @Override
    public CloudRespData move(CloudUserAuth cloudUserAuth, CloudMoveConfig cloudMoveConfig) throws IOException {
        if (null == cloudUserAuth || TextUtil.isEmpty(cloudUserAuth.getAccessToken())) {
            return null;
        }

        if (TextUtil.isEmpty(cloudMoveConfig.getFileId())
                || TextUtil.isEmpty(cloudMoveConfig.getFileName())
                || TextUtil.isEmpty(cloudMoveConfig.getToParentId())) {
            return null;
        }

        String url = new PcloudUtil().moveUrl(cloudMoveConfig.isIsfolder(), cloudMoveConfig.getFileId(), cloudMoveConfig.getToParentId());


        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("Bearer %s", cloudUserAuth.getAccessToken()));

        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setUrl(url);
        httpRequestData.setHeaders(headers);
        httpRequestData.setBody("");
        HttpResponseData response = HttpClient.getInstance().put(httpRequestData);
        CloudRespData cloudRespData = new CloudRespData();
        if (null != response) {
            if (response.getCode() == 200) {
                FileMetaData fileMetaData = new FileMetaData();

                PcloudRespCreateData moveData = new Gson().fromJson(response.getBody(), new TypeToken<PcloudRespCreateData>() {
                }.getType());

                if (moveData.getResult() == 0) {
                    fileMetaData.setFileId(cloudMoveConfig.getFileId());
                    fileMetaData.setParentId(cloudMoveConfig.getToParentId());
                    // The name comes from the reply's metadata rather than from cloudMoveConfig,
                    // so it is the name the server holds after the move.
                    fileMetaData.setFileName(moveData.getMetadata().getName());
                    cloudRespData.setSuccess(true);
                    cloudRespData.setFileMetaData(fileMetaData);
                } else {
                    cloudRespData.setSuccess(false);
                    cloudRespData.setBody(response.getBody());
                }

            } else {
                cloudRespData.setSuccess(false);
                cloudRespData.setBody(response.getBody());
            }
        }

        return cloudRespData;
    }
}
