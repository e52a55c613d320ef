/*
 * Deletes a pCloud file or folder with an authenticated POST to the address PcloudUtil.deleteUrl
 * builds from the id and the isFolder flag. Success needs both HTTP 200 and a zero result code in
 * the JSON reply. Otherwise success is false and the raw body is kept for the caller.
 */
package misavik.pcloud;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.bean.pcloud.PcloudRespDeleteData;
import misavik.common.ICloudDelete;
import misavik.util.TextUtil;

public class PcloudDelete implements ICloudDelete {
    /**
     * Returns null when the token or fileId is missing. If the HTTP client returns null, the
     * CloudRespData comes back without success or body set here. No file metadata is filled in,
     * even on success.
     */
    @Override
    public CloudRespData delete(CloudUserAuth cloudUserAuth, String fileId, boolean isFolder) throws IOException {
        if (null == cloudUserAuth || TextUtil.isEmpty(cloudUserAuth.getAccessToken())) {
            return null;
        }

        if (TextUtil.isEmpty(fileId)) {
            return null;
        }

        String url = new PcloudUtil().deleteUrl(isFolder, fileId);

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("Bearer %s", cloudUserAuth.getAccessToken()));
        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setUrl(url);
        httpRequestData.setHeaders(headers);
        httpRequestData.setBody("");
        HttpResponseData response = HttpClient.getInstance().post(httpRequestData);
        CloudRespData cloudRespData = new CloudRespData();

        if (null != response) {

            if (response.getCode() == 200) {

                PcloudRespDeleteData pcloudData = new Gson().fromJson(response.getBody(), new TypeToken<PcloudRespDeleteData>() {
                }.getType());
                // A 200 reply with a non-zero result is still treated as a failure.
                if (pcloudData.getResult() == 0) {
                    cloudRespData.setSuccess(true);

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
