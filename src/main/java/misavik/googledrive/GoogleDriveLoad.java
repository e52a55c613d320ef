/*
 * Downloads a Google Drive file's content through the media endpoint in two ways: into a save path
 * with progress reporting and resume, or as an InputStream. Both overloads hand the request to
 * HttpDownloader with a bearer token. The first also sends as body parameters the save path, the
 * thumb, the optional remote-device fields and the size. The second sends only the size.
 */
package misavik.googledrive;

import com.zenrivio.clientlib.ServerBase;

import com.zenrivio.clientlib.HttpDownloader;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.DownloadRequest;
import misavik.common.IDownload;
import misavik.util.TextUtil;

public class GoogleDriveLoad implements IDownload {
    @Override
    public void download(CloudUserAuth cloudUserAuth, DownloadRequest request, IConsumer<ProgressData> progressDataIConsumer) throws IOException {
        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setId(request.getTaskId());
        httpRequestData.setUrl(getLoadUrl(request.getFileId()));

        Map<String, String> bodyParms = new HashMap<>();
        bodyParms.put("savePath", request.getSavePath());
        bodyParms.put("thumb", request.getThumb());

        // The three remote-device fields are added together, and only when a remote device id is
        // set.
        if (!TextUtil.isEmpty(request.getRemoteDeviceId())) {
            bodyParms.put("filename", request.getFileName());
            bodyParms.put("remote_deviceId", request.getRemoteDeviceId());
            bodyParms.put("groupId", request.getGroupId());
        }

        long size = request.getSize();
        // A non-positive size is treated as unknown and left out.
        if (size > 0) {
            bodyParms.put("size", String.valueOf(size));
        }
        httpRequestData.setParamsBody(bodyParms);
        Map<String, String> headers =  new HashMap<>();
        headers.put("Authorization", String.format("Bearer %s", cloudUserAuth.getAccessToken()));
        // resume a partially downloaded file
        File fileCache = new File(request.getSavePath());
        // If part of the file is already at the save path, a Range header asks for the rest. For a
        // 1000-byte partial file and a size of 5000 this gives bytes=1000-5000; with an unknown
        // size it gives bytes=1000-, meaning up to the end.
        if (fileCache.exists()){
            headers.put("RANGE","bytes=" + fileCache.length() + "-" + (size > 0 ? String.valueOf(size) : ""));
        }
        httpRequestData.setHeaders(headers);

        HttpDownloader.getInstance().download(httpRequestData, progressDataIConsumer);

    }

    private String getLoadUrl(String fileId) throws IOException {
        // alt=media makes Drive return the file content rather than its metadata.
        return String.format(ServerBase.of("https://www.googleapis.com") + "/drive/v3/files/%s?alt=media", fileId);
    }

    @Override
    public InputStream download(CloudUserAuth cloudUserAuth, DownloadRequest request) throws IOException {
        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setUrl(getLoadUrl(request.getFileId()));

        Map<String, String> bodyParms = new HashMap<>();

        long size = request.getSize();
        if (size > 0) {
            bodyParms.put("size", String.valueOf(size));
        }
        httpRequestData.setParamsBody(bodyParms);

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("Bearer %s", cloudUserAuth.getAccessToken()));
        httpRequestData.setHeaders(headers);
        return HttpDownloader.getInstance().download(httpRequestData);

    }

}
