/*
 * Creates a Google Drive folder with one POST to the files endpoint, asking for only the new id
 * back, and wraps the outcome in a CloudRespData. The request body is a folder-typed metadata
 * object whose single parent is either the given parent id or Drive's root alias. A null reply
 * yields null. Any other reply yields a CloudRespData carrying the raw body, which is marked
 * successful and given a FileMetaData only on status 200.
 */
package misavik.googledrive;

import com.zenrivio.clientlib.ServerBase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.protocol.FileMetaData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.bean.googledrive.GoogleDriveCreateFolderRequestData;
import misavik.bean.googledrive.GoogleDriveCrreateFolderRespData;
import misavik.common.ICloudCreate;
import misavik.util.CloudCheckUtil;

public class GoogleDriveCreate implements ICloudCreate {

    @Override
    public CloudRespData createFolder(CloudUserAuth cloudUserAuth, String folderName, String parentFileId) throws IOException {

        HttpRequestData httpRequestData = new HttpRequestData();
        // fields=id trims the reply to the new folder's id, the only value read from it.
        httpRequestData.setUrl(ServerBase.of("https://www.googleapis.com") + "/drive/v3/files?fields=id");

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("Bearer %s", cloudUserAuth.getAccessToken()));
        httpRequestData.setHeaders(headers);

        // create folder body
        GoogleDriveCreateFolderRequestData createFolderRequestData = new GoogleDriveCreateFolderRequestData();
        // This MIME type makes Drive create a folder instead of an empty file.
        createFolderRequestData.setMimeType("application/vnd.google-apps.folder");
        createFolderRequestData.setName(folderName);
        createFolderRequestData.setParents(new ArrayList<>());
        // An id that CloudCheckUtil treats as root is replaced by Drive's root alias; any other id
        // is sent as the parent unchanged.
        if (CloudCheckUtil.isCloudRoot(parentFileId)) {
            createFolderRequestData.getParents().add("root");
        } else {
            createFolderRequestData.getParents().add(parentFileId);
        }

        GoogleDriveCrreateFolderRespData googleCreateFolderRespData;
        httpRequestData.setBody(new Gson().toJson(createFolderRequestData));
        HttpResponseData httpResponseData = HttpClient.getInstance().post(httpRequestData);
        CloudRespData cloudRespData = null;
        FileMetaData fileMetaData;
        if (httpResponseData != null) {
            cloudRespData = new CloudRespData();
            if (httpResponseData.getCode() == 200) {
                googleCreateFolderRespData = new Gson().fromJson(httpResponseData.getBody(), new TypeToken<GoogleDriveCrreateFolderRespData>() {
                }.getType());
                fileMetaData = new FileMetaData();
                fileMetaData.setFolder(true);
                fileMetaData.setFileName(folderName);
                // The creation time is the local clock when the reply arrives, not a time from the
                // server.
                fileMetaData.setCreateTime(System.currentTimeMillis());
                fileMetaData.setFileId(googleCreateFolderRespData.getId());
                // The parent id is stored as the caller gave it, so a root id keeps the caller's
                // form rather than the alias.
                fileMetaData.setParentId(parentFileId);
                cloudRespData.setSuccess(true);
                cloudRespData.setFileMetaData(fileMetaData);
            } else {
                cloudRespData.setSuccess(false);
            }
            // The raw body is attached on both success and failure.
            cloudRespData.setBody(httpResponseData.getBody());
        }
        return cloudRespData;
    }

}
