/*
 * Downloads an iCloud Drive file in two steps. First, getLoadUrl decodes the JSON file id, asks
 * the docws service for a download token and takes the URL from it. Then download hands that URL,
 * the save path and the optional size and device fields to the shared HttpDownloader, which
 * reports progress to the consumer. An existing local file turns the request into a resumed one
 * through a Range header.
 */
package misavik.iclouddrive;

import com.zenrivio.clientlib.ServerBase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpDownloader;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.DownloadRequest;
import misavik.bean.iclouddrive.iCloudDriveGetLoadRespData;
import misavik.common.IDownload;
import misavik.util.TextUtil;

public class iCloudDriveLoad implements IDownload {
    @Override
    public void download(CloudUserAuth cloudUserAuth, DownloadRequest request, IConsumer<ProgressData> iConsumer) throws IOException {
        HttpRequestData requestData = new HttpRequestData();
        requestData.setId(request.getTaskId());
        // getLoadUrl gives null when its lookup status isn't 200 or the response has no token URL.
        String loadUrl = getLoadUrl(request.getFileId());
        requestData.setUrl(loadUrl);

        // These parameters travel in the params body for the downloader. Size is added only when
        // positive, so zero or a negative value counts as unknown.
        Map<String, String> params = new HashMap<>();
        params.put("savePath", request.getSavePath());
        long size = request.getSize();
        if (size > 0) {
            params.put("size", String.valueOf(size));
        }
        // File name, remote device id and group id are added together, and only when a remote
        // device id is present.
        if (!TextUtil.isEmpty(request.getRemoteDeviceId())) {
            params.put("filename", request.getFileName());
            params.put("remote_deviceId", request.getRemoteDeviceId());
            params.put("groupId", request.getGroupId());
        }
        requestData.setParamsBody(params);

        Map<String, String> headers = new HashMap<>();
        File localFile = new File(request.getSavePath());
        // Resumes into an existing file. For example, 4096 bytes on disk and a size of 10000 give
        // "bytes=4096-10000". When size is unknown, the range is left open-ended.
        if (localFile.exists()) {
            headers.put("RANGE", "bytes=" + localFile.length() + "-" + (size > 0 ? String.valueOf(size) : ""));
        }
        requestData.setHeaders(headers);
        HttpDownloader.getInstance().download(requestData, iConsumer);
    }

    @Override
    public InputStream download(CloudUserAuth cloudUserAuth, DownloadRequest request) throws IOException {
        return null;
    }

    /**
     * Looks up the download URL by docws id, not drivews id, so the JSON file id must contain the
     * docwsid written during listing or creation. The URL returned is the data_token URL from the
     * response.
     */
    private String getLoadUrl(String fileId) throws IOException {
        Gson gson = new Gson();
        iCloudDriveFileId iCloudDriveFileId = gson.fromJson(fileId, new TypeToken<iCloudDriveFileId>() {
        }.getType());
        String urlTemp = ServerBase.of("https://p25-docws.icloud.com:443") + "/ws/com.apple.CloudDocs/download/by_id?document_id=%s";
        String url = String.format(urlTemp, iCloudDriveFileId.getDocwsid());

        HttpRequestData requestData = new HttpRequestData();
        requestData.setUrl(url);
        Map<String, String> headers = new HashMap<>();
        headers.put("Origin", "https://www.icloud.com");
        requestData.setHeaders(headers);

        HttpResponseData responseData = iCloudDriveClientManager.getInstance().getiHttpClient().get(requestData);

        String downloadUrl = null;
        // A 200 response whose body lacks data_token leaves the result null, as does any other
        // status.
        if (responseData.getCode() == 200) {
            gson = new Gson();
            iCloudDriveGetLoadRespData iCloudDriveGetLoadRespData = gson.fromJson(responseData.getBody(), new TypeToken<iCloudDriveGetLoadRespData>() {
            }.getType());
            if (iCloudDriveGetLoadRespData != null && iCloudDriveGetLoadRespData.getData_token() != null) {
                downloadUrl = iCloudDriveGetLoadRespData.getData_token().getUrl();
            }
        }
        return downloadUrl;
    }
}
