/*
 * Deletes a OneDrive item by id with an authorized DELETE request and reports the outcome as
 * CloudRespData. The isFolder flag is not read, so files and folders go to the same URL.
 */
package misavik.onedrive;

import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.common.ICloudDelete;
import misavik.util.TextUtil;

public class OnedriveDelete implements ICloudDelete {
    @Override
    public CloudRespData delete(CloudUserAuth cloudUserAuth, String fileId, boolean isFolder) throws IOException {
        // Invalid input returns null, which is also the result when the HTTP client yields no
        // response.
        if (cloudUserAuth == null || TextUtil.isEmpty(cloudUserAuth.getAccessToken()) || TextUtil.isEmpty(fileId)) {
            return null;
        }
        String url = new OnedriveUtil().getDeleteUrl(fileId);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("bearer %s", cloudUserAuth.getAccessToken()));
        HttpRequestData request = new HttpRequestData();
        request.setUrl(url);
        request.setHeaders(headers);
        HttpResponseData response = HttpClient.getInstance().delete(request);
        CloudRespData cloudRespData = null;
        if (response != null) {
            cloudRespData = new CloudRespData();
            // Only 204 No Content counts as success; any other code passes the body back for the
            // caller to inspect.
            if (response.getCode() == 204) {
                cloudRespData.setSuccess(true);
            } else {
                cloudRespData.setSuccess(false);
                cloudRespData.setBody(response.getBody());
            }
        }
        return cloudRespData;
    }
}
