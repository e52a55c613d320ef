/*
 * Renames a Google Drive item with one PATCH whose JSON body carries only the new name. A null
 * reply yields null. Otherwise the method returns a CloudRespData that holds the raw body on
 * failure, or on status 200 a FileMetaData built from the arguments.
 */
package misavik.googledrive;

import com.zenrivio.clientlib.ServerBase;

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
import misavik.bean.googledrive.GoogleDriveRenameData;
import misavik.common.ICloudRename;

public class GoogleDriveRename implements ICloudRename {
    @Override
    public CloudRespData rename(CloudUserAuth cloudUserAuth, String fileId, String name, boolean isFolder) throws IOException {

        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setUrl(String.format(ServerBase.of("https://www.googleapis.com") + "/drive/v3/files/%s", fileId));

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("Bearer %s", cloudUserAuth.getAccessToken()));
        httpRequestData.setHeaders(headers);


        GoogleDriveRenameData googleDriveRenameData = new GoogleDriveRenameData();
        googleDriveRenameData.setName(name);

        // Gson omits null fields by default, so only the name set above appears in the body.
        httpRequestData.setBody(new Gson().toJson(googleDriveRenameData));

        HttpResponseData httpResponseData = HttpClient.getInstance().patch(httpRequestData);

        CloudRespData cloudRespData = null;
        if (httpResponseData != null) {
            cloudRespData = new CloudRespData();
            if (httpResponseData.getCode() == 200) {
                FileMetaData fileMetaData = new FileMetaData();
                fileMetaData.setFileId(fileId);
                // The folder flag and the name echo the caller's arguments; nothing from the reply
                // body is read.
                fileMetaData.setFolder(isFolder);
                fileMetaData.setFileName(name);
                cloudRespData.setSuccess(true);
                cloudRespData.setFileMetaData(fileMetaData);
            }else {
                cloudRespData.setSuccess(false);
                cloudRespData.setBody(httpResponseData.getBody());
            }
        }

        return cloudRespData;
    }
}
