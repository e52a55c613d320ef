package misavik.iclouddrive;

import com.zenrivio.clientlib.ServerBase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpUploader;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.ProgressData;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.UploadRequest;
import misavik.bean.iclouddrive.Data;
import misavik.bean.iclouddrive.Document;
import misavik.bean.iclouddrive.File_flags;
import misavik.bean.iclouddrive.Path;
import misavik.bean.iclouddrive.Results;
import misavik.bean.iclouddrive.SingleFile;
import misavik.bean.iclouddrive.SynciCloudDriveReqData;
import misavik.bean.iclouddrive.UploadiCloudDriveRespData;
import misavik.bean.iclouddrive.iCloudDriveGetUploadUrlReqData;
import misavik.bean.iclouddrive.iCloudDriveGetUploadUrlRespData;
import misavik.bean.iclouddrive.iCloudDriveSyncResultData;
import misavik.common.IUpload;
import misavik.util.CloudCheckUtil;

/**
 * Upload runs in three steps. It requests an upload URL and document id, then streams the file to
 * that URL. It then registers the stored content with an add_file update so the file shows up in
 * the drive.
 */
public class iCloudDriveUpload implements IUpload {
    /**
     * Always returns null. The sync result is produced inside the completion callback and is not
     * passed back; progress is reported only through callback. Returns early, without streaming,
     * if no upload URL was obtained.
     */
    @Override
    public CloudRespData upload(CloudUserAuth cloudUserAuth, UploadRequest uploadRequest, IConsumer<ProgressData> callback) throws IOException {
        //step 1: getUploadUrl Post request
        iCloudDriveGetUploadUrlRespData iCloudDriveGetUploadUrlRespData = getUploadUrl(cloudUserAuth, uploadRequest);
        if (iCloudDriveGetUploadUrlRespData == null) {
            return null;
        }
        HttpRequestData httpRequestData = new HttpRequestData();
        String taskId = uploadRequest.getTaskId();
        // The task id is also the progress member id, which lets progress events be matched to
        // this upload.
        httpRequestData.setId(taskId);
        httpRequestData.setBody(uploadRequest.getSource());
        httpRequestData.setUrl(iCloudDriveGetUploadUrlRespData.getUrl());
        ProgressData progressData = new ProgressData();
        progressData.setFrom("cloudupload");
        progressData.setContentLength(uploadRequest.getFileSize());
        progressData.setFileName(uploadRequest.getName());
        progressData.setMemberId(taskId);
        // The last argument runs after the stream is written. A null or error response skips the
        // sync step, so the uploaded content is not registered as a file.
        HttpUploader.getInstance().writeStream(httpRequestData, progressData, callback, response -> {
            if (response == null || response.getCode() != HttpURLConnection.HTTP_OK) {
                return;
            }
            UploadiCloudDriveRespData uploadiCloudDriveRespData = new Gson().fromJson(
                    response.getBody(), new TypeToken<UploadiCloudDriveRespData>() {
                    }.getType());
            syncToiCloud(cloudUserAuth, uploadRequest, iCloudDriveGetUploadUrlRespData, uploadiCloudDriveRespData, progressData, callback);
        });
        return null;
    }

    /**
     * Requests an upload url and document id for the file to upload.
     *
     * @param cloudUserAuth The certification for Cloud account.
     * @param uploadRequest The request detailed for uploading data.
     * @return The first upload url entry of the response, or null.
     */
    private iCloudDriveGetUploadUrlRespData getUploadUrl(CloudUserAuth cloudUserAuth, UploadRequest uploadRequest) throws IOException {

        // Needs the dsid recorded by iCloudDriveLogin.loginCommon.
        String url = String.format(ServerBase.of("https://p25-docws.icloud.com:443") + "/ws/com.apple.CloudDocs/upload/web?" +
                "clientBuildNumber=17AProject84&clientMasteringNumber=17A77&dsid=%s", iCloudDriveClientManager.getInstance().getDsId());
        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setUrl(url);
        Map<String, String> headerMaps = new HashMap<>();
        headerMaps.put("Origin", "https://www.icloud.com");
        httpRequestData.setHeaders(headerMaps);
        iCloudDriveGetUploadUrlReqData iCloudDriveGetUploadUrlReqData = new iCloudDriveGetUploadUrlReqData();
        iCloudDriveGetUploadUrlReqData.setFilename(uploadRequest.getName());
        iCloudDriveGetUploadUrlReqData.setType("FILE");
        iCloudDriveGetUploadUrlReqData.setSize(uploadRequest.getSize());
        iCloudDriveGetUploadUrlReqData.setContent_type("");
        Gson gson = new Gson();
        httpRequestData.setBody(gson.toJson(iCloudDriveGetUploadUrlReqData));

        HttpResponseData httpResponseData = iCloudDriveClientManager.getInstance().getiHttpClient().post(httpRequestData);
        if (httpResponseData.getCode() == HttpURLConnection.HTTP_OK) {
            List<iCloudDriveGetUploadUrlRespData> iCloudDriveGetUploadUrlRespDatas = gson.fromJson(httpResponseData.getBody(),
                    new TypeToken<List<iCloudDriveGetUploadUrlRespData>>() {
                    }.getType());
            // An empty or null array yields null, which makes upload stop before streaming.
            if (iCloudDriveGetUploadUrlRespDatas != null && !iCloudDriveGetUploadUrlRespDatas.isEmpty()) {
                return iCloudDriveGetUploadUrlRespDatas.get(0);
            } else return null;
        }
        return null;
    }

    /**
     * Registers uploaded content as a file. Exceptions from the post are printed and swallowed.
     * Any failure, a non-200 code or empty results yields null instead of an exception.
     */
    public FileMetaData syncToiCloud(CloudUserAuth cloudUserAuth, UploadRequest uploadRequest, iCloudDriveGetUploadUrlRespData iCloudDriveGetUploadUrlRespData,
                                     UploadiCloudDriveRespData uploadiCloudDriveRespData, ProgressData progressData, IConsumer<ProgressData> callback) {
        SynciCloudDriveReqData synciCloudDriveReqData = getSynciCloudDriveReqData(uploadRequest, iCloudDriveGetUploadUrlRespData, uploadiCloudDriveRespData);
        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setUrl(ServerBase.of("https://p25-docws.icloud.com") + "/ws/com.apple.CloudDocs/update/documents");
        Map<String, String> headerMaps = new HashMap<>();
        headerMaps.put("Origin", "https://www.icloud.com");
        httpRequestData.setHeaders(headerMaps);
        Gson gson = new Gson();
        httpRequestData.setBody(gson.toJson(synciCloudDriveReqData));
        FileMetaData fileMetaData = null;
        HttpResponseData httpResponseData = null;
        try {
            httpResponseData = iCloudDriveClientManager.getInstance().getiHttpClient().post(httpRequestData);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (httpResponseData != null && httpResponseData.getCode() == HttpURLConnection.HTTP_OK) {
            iCloudDriveSyncResultData iCloudDriveSyncResultData = gson.fromJson(httpResponseData.getBody(),
                    new TypeToken<iCloudDriveSyncResultData>() {
                    }.getType());
            if (iCloudDriveSyncResultData != null && iCloudDriveSyncResultData.getResults() != null && !iCloudDriveSyncResultData.getResults().isEmpty()) {
                fileMetaData = new FileMetaData();
                fileMetaData.setFolder(false);
                // Only the first result is read.
                Results results = iCloudDriveSyncResultData.getResults().get(0);
                Document document = results.getDocument();
                fileMetaData.setFileName(document.getName());
                fileMetaData.setSize(results.getDocument().getSize());
                fileMetaData.setParentId(document.getParent_id());
                iCloudDriveFileId iCloudDriveFileId = new iCloudDriveFileId();
                iCloudDriveFileId.setDocwsid(document.getDocument_id());
                // The file id is the JSON form of an iCloudDriveFileId, so callers must parse it
                // back with the same type.
                fileMetaData.setFileId(gson.toJson(iCloudDriveFileId));
            }
        }
        return fileMetaData;
    }

    /**
     * Builds the add_file command. The receipt, checksums and wrapping key come from the upload
     * response. They must belong to the same upload as the document id from step one.
     */
    private SynciCloudDriveReqData getSynciCloudDriveReqData(UploadRequest uploadRequest, iCloudDriveGetUploadUrlRespData iCloudDriveGetUploadUrlRespData, UploadiCloudDriveRespData uploadiCloudDriveRespData) {
        SynciCloudDriveReqData synciCloudDriveReqData = new SynciCloudDriveReqData();
        synciCloudDriveReqData.setAllow_conflict(1);
        synciCloudDriveReqData.setCommand("add_file");
        Data data = new Data();
        SingleFile singleFile = uploadiCloudDriveRespData.getSingleFile();
        data.setReceipt(singleFile.getReceipt());
        data.setReference_signature(singleFile.getReferenceChecksum());
        data.setSignature(singleFile.getFileChecksum());
        data.setSize(uploadRequest.getSize());
        data.setWrapping_key(singleFile.getWrappingKey());
        synciCloudDriveReqData.setData(data);
        synciCloudDriveReqData.setDocument_id(iCloudDriveGetUploadUrlRespData.getDocument_id());
        File_flags file_flags = new File_flags();
        file_flags.setIs_executable(false);
        file_flags.setIs_hidden(false);
        file_flags.setIs_writable(true);
        synciCloudDriveReqData.setFile_flags(file_flags);
        // mtime is fixed at 1, not taken from the source file.
        synciCloudDriveReqData.setMtime(1L);
        Path path = new Path();
        path.setPath(uploadRequest.getName());
        // A root target is sent as the literal "root"; any other target is passed as the starting
        // document id unchanged.
        if(CloudCheckUtil.isCloudRoot(uploadRequest.getTarget())){
            path.setStarting_document_id("root");
        }else path.setStarting_document_id(uploadRequest.getTarget());
        synciCloudDriveReqData.setPath(path);
        return synciCloudDriveReqData;
    }
}
