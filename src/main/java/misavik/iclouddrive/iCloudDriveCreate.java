/*
 * Creates one folder in iCloud Drive by posting a createFolders request with the session dsid and
 * client id, then turns the first returned folder into FileMetaData. Folder ids travel through the
 * app as JSON-serialized iCloudDriveFileId objects: the target id is decoded to get its drivews
 * id, and the new folder's drivews id, docws id and etag are encoded back the same way. Requests
 * go through the shared cookie-keeping client, so the dsid must already be stored in the manager.
 */
package misavik.iclouddrive;

import com.zenrivio.clientlib.ServerBase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.protocol.FileMetaData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.bean.iclouddrive.iCloudDriveCreateFolderRespData;
import misavik.bean.iclouddrive.iCloudDriveCreateReqData;
import misavik.bean.iclouddrive.iCloudDriveFile;
import misavik.bean.iclouddrive.iCloudDriveFolder;
import misavik.common.ICloudCreate;
import misavik.util.CloudCheckUtil;

public class iCloudDriveCreate implements ICloudCreate {
    @Override
    public CloudRespData createFolder(CloudUserAuth cloudUserAuth, String folder, String targetId) throws IOException {
        HttpRequestData reqData = new HttpRequestData();
        String urlTemp = ServerBase.of("https://p28-drivews.icloud.com") + "/createFolders?clientBuildNumber=17AProject84&clientMasteringNumber=17A77&dsid=%s";

        String dsId = iCloudDriveClientManager.getInstance().getDsId();
        String ulr = String.format(urlTemp, dsId);
        reqData.setUrl(ulr);

        Map<String, String> headers = new HashMap<>();
        // No bearer header is built here. The request goes out through the manager's shared client
        // instead.
        headers.put("Origin", "https://www.icloud.com");
        reqData.setHeaders(headers);

        iCloudDriveCreateReqData createReqData = new iCloudDriveCreateReqData();
        // The root check comes first because a root target is not a JSON id. Anything else is
        // parsed as the JSON form written by this class and iCloudDriveList.
        if (CloudCheckUtil.isCloudRoot(targetId)) {
            createReqData.setDestinationDrivewsId("FOLDER::com.apple.CloudDocs::root");
        } else {
            Gson gson = new Gson();
            iCloudDriveFileId iCloudDriveFileId = gson.fromJson(targetId, new TypeToken<iCloudDriveFileId>() {
            }.getType());
            createReqData.setDestinationDrivewsId(iCloudDriveFileId.getDrivewsid());
        }
        List<iCloudDriveFolder> folders = new ArrayList<>();
        iCloudDriveFolder iCloudDriveFolder = new iCloudDriveFolder();
        iCloudDriveFolder.setName(folder);
        // Each new folder carries the shared client id from the manager.
        iCloudDriveFolder.setClientId(iCloudDriveClientManager.getInstance().getClientId());
        folders.add(iCloudDriveFolder);
        createReqData.setFolders(folders);

        Gson gson = new Gson();
        String body = gson.toJson(createReqData);
        reqData.setBody(body);
        HttpResponseData responseData = iCloudDriveClientManager.getInstance().getiHttpClient().post(reqData);

        CloudRespData cloudRespData = new CloudRespData();
        // On a null or non-200 response, the result is returned without setSuccess being called
        // and without metadata.
        if (responseData != null && responseData.getCode() == 200) {
            gson = new Gson();
            iCloudDriveCreateFolderRespData iCloudDriveCreateFolderRespData = gson.fromJson(responseData.getBody(), new TypeToken<iCloudDriveCreateFolderRespData>() {
            }.getType());
            cloudRespData.setSuccess(true);
            // Only the first created folder is read, matching the single folder sent; the response
            // must contain at least one folder.
            iCloudDriveFile createdItem = iCloudDriveCreateFolderRespData.getFolders().get(0);
            FileMetaData fileMetaData = new FileMetaData();
            fileMetaData.setFileName(folder);
            fileMetaData.setFolder(true);
            // The parent id is the caller's targetId string as given, so a root target keeps its
            // root form rather than a JSON id.
            fileMetaData.setParentId(targetId);
            iCloudDriveFileId iCloudDriveFileId = new iCloudDriveFileId();
            iCloudDriveFileId.setDrivewsid(createdItem.getDrivewsid());
            iCloudDriveFileId.setDocwsid(createdItem.getDocwsid());
            iCloudDriveFileId.setEtag(createdItem.getEtag());
            // The id is re-encoded as JSON so that later delete, list and download calls can
            // decode it.
            fileMetaData.setFileId(gson.toJson(iCloudDriveFileId));
            cloudRespData.setFileMetaData(fileMetaData);
        }

        return cloudRespData;
    }
}
