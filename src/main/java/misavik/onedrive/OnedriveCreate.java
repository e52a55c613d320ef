/*
 * Creates a folder under a given parent by POSTing a JSON body with an empty folder facet and the
 * name to the URL from OnedriveUtil. A 201 reply counts as success: the new item's id is read from
 * the response and combined with the requested name and parent into FileMetaData. Any other code
 * returns the raw body, marked unsuccessful.
 */
package misavik.onedrive;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.protocol.FileMetaData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.bean.onedrive.OnedriveRespCreateData;
import misavik.common.ICloudCreate;
import misavik.util.TextUtil;

public class OnedriveCreate implements ICloudCreate {
    @Override
    public CloudRespData createFolder(CloudUserAuth cloudUserAuth, String folderName, String parentId) throws IOException {
        // Missing auth, token or name returns null before any request, which callers must tell
        // apart from a failed CloudRespData.
        if (cloudUserAuth == null || TextUtil.isEmpty(cloudUserAuth.getAccessToken()) || TextUtil.isEmpty(folderName)) {
            return null;
        }
        String url = new OnedriveUtil().getCreate(parentId);
        // the name is written as an escaped JSON string literal
        String body = String.format("{\"folder\":{}, \"name\":%s}", new Gson().toJson(folderName));
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("bearer %s", cloudUserAuth.getAccessToken()));
        HttpRequestData request = new HttpRequestData();
        request.setUrl(url);
        request.setHeaders(headers);
        request.setBody(body);
        HttpResponseData response = HttpClient.getInstance().post(request);
        CloudRespData cloudRespData = new CloudRespData();
        // Only 201 Created is success; a 200 or any other reply is reported as a failure with its
        // body.
        if (response.getCode() == 201) {
            FileMetaData fileMetaData = new FileMetaData();
            OnedriveRespCreateData respCreate = new Gson().fromJson(response.getBody(), new TypeToken<OnedriveRespCreateData>() {
            }.getType());
            fileMetaData.setFolder(true);
            fileMetaData.setFileName(folderName);
            fileMetaData.setParentId(parentId);
            fileMetaData.setFileId(respCreate.getId());
            // The creation time is the local clock when the reply arrives, not the server's
            // timestamp.
            fileMetaData.setCreateTime(System.currentTimeMillis());
            cloudRespData.setSuccess(true);
            cloudRespData.setFileMetaData(fileMetaData);
        } else {
            cloudRespData.setSuccess(false);
            cloudRespData.setBody(response.getBody());
        }
        return cloudRespData;
    }
}
