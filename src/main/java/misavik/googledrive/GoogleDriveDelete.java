/*
 * Deletes a Google Drive file or folder by id with one DELETE call and reports the result in a
 * CloudRespData, which is always returned and never null.
 */
package misavik.googledrive;

import com.zenrivio.clientlib.ServerBase;

import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.common.ICloudDelete;

public class GoogleDriveDelete implements ICloudDelete {
    @Override
    public CloudRespData delete(CloudUserAuth cloudUserAuth, String fileId, boolean isFolder) throws IOException {

        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setUrl(String.format(ServerBase.of("https://www.googleapis.com") + "/drive/v3/files/%s", fileId));

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("Bearer %s", cloudUserAuth.getAccessToken()));
        httpRequestData.setHeaders(headers);

        HttpResponseData httpResponseData = HttpClient.getInstance().delete(httpRequestData);
        // Created before the reply is checked, so a null reply returns this object in its default
        // state.
        CloudRespData cloudRespData = new CloudRespData();
        if (httpResponseData != null) {
            // Both 200 and 204 count as success. The body is kept only on failure, so the caller
            // can inspect the error.
            if (httpResponseData.getCode() == 200 || httpResponseData.getCode() == 204) {
                cloudRespData.setSuccess(true);
            } else {
                cloudRespData.setSuccess(false);
                cloudRespData.setBody(httpResponseData.getBody());
            }
        }

        return cloudRespData;
    }
}
