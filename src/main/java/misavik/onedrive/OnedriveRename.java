/*
 * Renames a OneDrive item by PATCHing a JSON body serialized from OnedriveRenameData with only the
 * name set. On a 200 reply it returns FileMetaData built from the arguments (id, new name, folder
 * flag) rather than from the response body. Any other code returns the body, marked unsuccessful.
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

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.bean.onedrive.OnedriveRenameData;
import misavik.common.ICloudRename;
import misavik.util.TextUtil;

public class OnedriveRename implements ICloudRename {
    @Override
    public CloudRespData rename(CloudUserAuth cloudUserAuth, String fileId, String newName, boolean isFolder) throws IOException {
        if (cloudUserAuth == null || TextUtil.isEmpty(cloudUserAuth.getAccessToken()) || TextUtil.isEmpty(newName) || TextUtil.isEmpty(fileId)) {
            return null;
        }
        String url = new OnedriveUtil().getRenameUrl(fileId);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("bearer %s", cloudUserAuth.getAccessToken()));
        OnedriveRenameData renameData = new OnedriveRenameData();
        renameData.setName(newName);
        Gson gson = new Gson();
        HttpRequestData request = new HttpRequestData();
        request.setUrl(url);
        request.setHeaders(headers);
        // Gson escapes the name when serializing, and by default it leaves out fields that are
        // still null.
        request.setBody(gson.toJson(renameData));
        HttpResponseData response = HttpClient.getInstance().patch(request);
        // When the client returns no response the result is still a CloudRespData, with success
        // never set, not null.
        CloudRespData cloudRespData = new CloudRespData();
        if (response != null) {
            if (response.getCode() == 200) {
                FileMetaData fileMetaData = new FileMetaData();
                fileMetaData.setFileName(newName);
                fileMetaData.setFolder(isFolder);
                fileMetaData.setFileId(fileId);
                cloudRespData.setSuccess(true);
                cloudRespData.setFileMetaData(fileMetaData);
            } else {
                cloudRespData.setSuccess(false);
                cloudRespData.setBody(response.getBody());
            }
        }
        return cloudRespData;
    }
}
