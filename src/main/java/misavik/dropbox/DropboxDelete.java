/*
 * Deletes a Dropbox item by posting its path, which serves as the file id, to the delete endpoint
 * from DropboxUtil. isFolder is not read, so files and folders share one request. Missing auth,
 * token or id gives null; otherwise a CloudRespData comes back.
 */
package misavik.dropbox;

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

public class DropboxDelete implements ICloudDelete {

    @Override
    public CloudRespData delete(CloudUserAuth userAuth, String fileId, boolean isFolder) throws IOException {
        if (userAuth == null || TextUtil.isEmpty(userAuth.getAccessToken()) || TextUtil.isEmpty(fileId)) {
            return null;
        }
        String url = new DropboxUtil().getDeleteUrl();
        // The id goes through TextUtil.ZHToUnicode before it is placed in the JSON path field.
        String body = String.format("{\"path\":\"%s\"}", TextUtil.ZHToUnicode(fileId));
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("Bearer %s", userAuth.getAccessToken()));
        HttpRequestData reqParam = new HttpRequestData();
        reqParam.setUrl(url);
        reqParam.setHeaders(headers);
        reqParam.setBody(body);
        HttpResponseData response = HttpClient.getInstance().post(reqParam);
        CloudRespData respData = new CloudRespData();
        // success is set to true only for a 200 reply. A null response or any other code returns
        // respData untouched, without the reply body.
        if (response != null && response.getCode() == 200) {
            if (response.getCode() == 200) {
                respData.setSuccess(true);
            } else {
                respData.setSuccess(false);
                respData.setBody(response.getBody());
            }
        }
        return respData;
    }
}
