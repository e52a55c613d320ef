/*
 * Creates a folder on pCloud with one authenticated GET whose query carries the parent folder id
 * and the encoded name. A root parent is sent as folder id "0". The JSON reply's result code
 * decides the outcome: zero returns the new folder id, name, parent and local creation time. Any
 * other code or HTTP status returns success false with the raw body.
 */
package misavik.pcloud;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.protocol.FileMetaData;

import java.io.IOException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.bean.pcloud.PcloudRespCreateData;
import misavik.common.ICloudCreate;
import misavik.util.CloudCheckUtil;
import misavik.util.TextUtil;

public class PcloudCreate implements ICloudCreate {
    /**
     * Returns null when the token or folder name is missing. If the HTTP client returns null, the
     * CloudRespData comes back with neither success nor body set by this method.
     */
    @Override
    public CloudRespData createFolder(CloudUserAuth cloudUserAuth, String folderName, String parentId) throws IOException {

        if (null == cloudUserAuth || TextUtil.isEmpty(cloudUserAuth.getAccessToken())) {
            return null;
        }

        if (TextUtil.isEmpty(folderName)) {
            return null;
        }

        String url = new PcloudUtil().createUrl();
        // The substituted "0" is also what appears as parentId in the returned metadata.
        if (CloudCheckUtil.isCloudRoot(parentId)) {
            parentId = "0";
        }
        // The name is percent-encoded before it is appended to the query.
        url = String.format("%s?folderid=%s&name=%s", url, parentId, URLEncoder.encode(folderName, "UTF-8").replace("+", "%20"));

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("Bearer %s", cloudUserAuth.getAccessToken()));
        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setUrl(url);
        httpRequestData.setHeaders(headers);
        httpRequestData.setBody("");
        HttpResponseData response = HttpClient.getInstance().get(httpRequestData);
        CloudRespData cloudRespData = new CloudRespData();

        if (null != response) {

            if (response.getCode() == 200) {
                FileMetaData fileMetaData = new FileMetaData();
                PcloudRespCreateData pcloudData = new Gson().fromJson(response.getBody(), new TypeToken<PcloudRespCreateData>() {
                }.getType());
                if (pcloudData.getResult() == 0) {
                    // Create time comes from the local clock, not from the server's reply.
                    fileMetaData.setCreateTime(System.currentTimeMillis());
                    fileMetaData.setFolder(true);
                    fileMetaData.setFileId(pcloudData.getMetadata().getFolderid());
                    fileMetaData.setFileName(folderName);
                    fileMetaData.setParentId(parentId);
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
