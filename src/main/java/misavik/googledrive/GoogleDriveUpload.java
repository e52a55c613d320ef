/*
 * Uploads a local file to Google Drive in two phases. First, getUploadUrl posts the file's name,
 * its single parent and its declared size to the resumable-upload endpoint, and takes the session
 * URI from the response's location header. Then upload sends the file to that URI in chunks
 * through PartUpload with PUT, reporting progress to the callback. A missing or empty source, a
 * missing session URI and a non-2xx final status each end in a null result; on success only the
 * new file id is filled in.
 */
package misavik.googledrive;

import com.zenrivio.clientlib.ServerBase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.response.cloud.CloudUploadRespData;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.PartUpload;
import misavik.basicmodel.UploadRequest;
import misavik.bean.googledrive.GoogleUploadUrlRequestData;
import misavik.common.ChunckSize;
import misavik.common.IUpload;
import misavik.util.CloudCheckUtil;
import misavik.util.TextUtil;

public class GoogleDriveUpload implements IUpload {

    /**
     * Returns null without any network call when the source file does not exist or is zero bytes
     * long, so empty files are never uploaded.
     */
    @Override
    public CloudRespData upload(CloudUserAuth cloudUserAuth, UploadRequest request, final IConsumer<ProgressData> callback) throws IOException {
        File file = new File(request.getSource());
        if (!file.exists() || file.length() == 0) {
            return null;
        }
        // A target recognised as the cloud root is replaced with the literal folder id "root",
        // which getUploadUrl then sends as the file's only parent.
        if (CloudCheckUtil.isCloudRoot(request.getTarget())) {
            request.setTarget("root");
        }
        String resumableSessionURI = getUploadUrl(cloudUserAuth, request);
        if (TextUtil.isEmpty(resumableSessionURI)) {
            return null;
        }
        // The chunk size is chosen per service and file length. The session was opened with
        // request.getSize(), whereas PartUpload is given the length read from disk here.
        int chunkSize = ChunckSize.getUploadChunkSize("googledrive", file.length());
        long size = file.length();

        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setId(request.getTaskId());
        httpRequestData.setUrl(resumableSessionURI);
        // The body is set to the source path, not to file content.
        httpRequestData.setBody(request.getSource());
        Map<String, String> headers = new HashMap<>();
        // The bearer token is attached again because the chunk requests go to the session URI as
        // separate calls.
        headers.put("Authorization", String.format("Bearer %s", cloudUserAuth.getAccessToken()));
        httpRequestData.setHeaders(headers);

        PartUpload partUpload = new PartUpload();
        HttpResponseData responseData = partUpload.partUpload(request, chunkSize, size, httpRequestData, "PUT", callback);

        // Only a final status from 200 to 299 counts as success; a null response or any other code
        // yields null.
        if (responseData == null || responseData.getCode() < 200 || responseData.getCode() > 299) {
            return null;
        }

        // The session was opened with fields=id, so the final body is parsed only for the id,
        // which becomes the file id of the returned metadata.
        Gson gson = new Gson();
        CloudUploadRespData cloudUploadRespData = gson.fromJson(responseData.getBody(), new TypeToken<CloudUploadRespData>() {
        }.getType());
        CloudRespData cloudRespData = new CloudRespData();
        FileMetaData fileMetaData = new FileMetaData();
        fileMetaData.setFileId(cloudUploadRespData.getId());
        cloudRespData.setFileMetaData(fileMetaData);
        return cloudRespData;
    }


    /**
     * Opens a resumable session and returns the value of the lowercase "location" response header.
     * The JSON body names the file and its parent, while the X-Upload headers announce the content
     * type and the byte count from request.getSize().
     */
    private String getUploadUrl(CloudUserAuth cloudUserAuth, UploadRequest request) throws IOException {
        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setUrl(ServerBase.of("https://www.googleapis.com") + "/upload/drive/v3/files?uploadType=resumable&fields=id");
        Map<String, String> headers = new HashMap<>();
        headers.put("X-Upload-Content-Type", "application/octet-stream");
        headers.put("X-Upload-Content-Length", String.valueOf(request.getSize()));
        headers.put("Authorization", String.format("Bearer %s", cloudUserAuth.getAccessToken()));
        headers.put("Content-Type", "application/json; charset=utf-8");
        httpRequestData.setHeaders(headers);
        GoogleUploadUrlRequestData data = new GoogleUploadUrlRequestData();
        data.setName(request.getName());

        List<String> parentList = new ArrayList<>();
        // An empty target falls back to "root", so the parent list always holds exactly one entry.
        if (TextUtil.isEmpty(request.getTarget())) {
            parentList.add("root");
        } else {
            parentList.add(request.getTarget());
        }

        data.setParents(parentList);

        Gson gson = new Gson();

        httpRequestData.setBody(gson.toJson(data));

        HttpResponseData responseData = HttpClient.getInstance().post(httpRequestData);
        return responseData.getRespHeaders().get("location");
    }
}
