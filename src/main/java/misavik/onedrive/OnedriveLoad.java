/*
 * Downloads a OneDrive file in two steps. getLoadUrl first asks the item endpoint for a download
 * URL, and only then is that URL handed to HttpDownloader. The progress overload writes to the
 * request's save path, resumes from the length of any existing file with a Range header, and
 * reports progress to the consumer. The stream overload returns an InputStream and sends no Range
 * header. Both stop quietly (void, or null) when the auth, the file id or the download URL is
 * missing.
 */
package misavik.onedrive;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpClient;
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
import misavik.bean.onedrive.OnedriveLoadData;
import misavik.common.IDownload;
import misavik.util.TextUtil;

public class OnedriveLoad implements IDownload {
    @Override
    public void download(CloudUserAuth cloudUserAuth, DownloadRequest downloadRequest, IConsumer<ProgressData> progressDataConsumer) throws IOException {
        if (cloudUserAuth == null || TextUtil.isEmpty(cloudUserAuth.getAccessToken())) {
            return;
        }
        if (downloadRequest == null || TextUtil.isEmpty(downloadRequest.getFileId())) {
            return;
        }
        // A blank URL means the item lookup gave no download URL, and nothing is downloaded.
        String url = getLoadUrl(cloudUserAuth.getAccessToken(), downloadRequest.getFileId());
        if (TextUtil.isEmpty(url)) {
            return;
        }
        // These entries go to HttpDownloader as parameters; thumb and savePath are always put,
        // even when null.
        Map<String, String> params = new HashMap<>();
        params.put("thumb", downloadRequest.getThumb());
        params.put("savePath", downloadRequest.getSavePath());
        // Filename, remote device and group are passed only for requests that name a remote
        // device.
        if (!TextUtil.isEmpty(downloadRequest.getRemoteDeviceId())) {
            params.put("filename", downloadRequest.getFileName());
            params.put("remote_deviceId", downloadRequest.getRemoteDeviceId());
            params.put("groupId", downloadRequest.getGroupId());
        }
        long size = downloadRequest.getSize();
        // A size of zero or less is treated as unknown, so no size parameter is sent and the Range
        // end below is left open.
        if (size > 0) {
            params.put("size", String.valueOf(size));
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("bearer %s", cloudUserAuth.getAccessToken()));
        // resume a partially downloaded file
        File file = new File(downloadRequest.getSavePath());
        if (file.exists()) {
            // Asks for the bytes after those already on disk, e.g. 1000 bytes saved and size 5000
            // give "bytes=1000-5000"; with no known size the end is left open.
            headers.put("RANGE", "bytes=" + file.length() + "-" + (size > 0 ? String.valueOf(size) : ""));
        }
        HttpRequestData request = new HttpRequestData();
        // Only this overload sets a request id, taken from the task id; the stream overload does
        // not set one.
        request.setId(downloadRequest.getTaskId());
        request.setUrl(url);
        request.setParamsBody(params);
        request.setHeaders(headers);
        HttpDownloader.getInstance().download(request, progressDataConsumer);
    }

    /**
     * Makes one extra authorized GET for the item and reads its download URL from the JSON. A body
     * that Gson parses to null gives an empty string, which both download methods treat as no URL.
     */
    private String getLoadUrl(String access_token, String fileId) throws IOException {
        OnedriveUtil onedriveUtil = new OnedriveUtil();
        String url = onedriveUtil.getLoadUrl(fileId);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("bearer %s", access_token));
        HttpRequestData request = new HttpRequestData();
        request.setUrl(url);
        request.setHeaders(headers);
        HttpResponseData response = HttpClient.getInstance().get(request);
        OnedriveLoadData loadData = new Gson().fromJson(response.getBody(), new TypeToken<OnedriveLoadData>() {
        }.getType());
        return loadData != null ? loadData.getDownloadUrl() : "";
    }

    @Override
    public InputStream download(CloudUserAuth cloudUserAuth, DownloadRequest downloadRequest) throws IOException {
        if (cloudUserAuth == null || TextUtil.isEmpty(cloudUserAuth.getAccessToken())) {
            return null;
        }
        if (downloadRequest == null || TextUtil.isEmpty(downloadRequest.getFileId())) {
            return null;
        }
        String url = getLoadUrl(cloudUserAuth.getAccessToken(), downloadRequest.getFileId());
        if (TextUtil.isEmpty(url)) {
            return null;
        }
        // Only the size is passed here; without a Range header the transfer starts from the
        // beginning of the file whatever is on disk.
        Map<String, String> params = new HashMap<>();
        long size = downloadRequest.getSize();
        if (size > 0) {
            params.put("size", String.valueOf(size));
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("bearer %s", cloudUserAuth.getAccessToken()));

        HttpRequestData request = new HttpRequestData();
        request.setUrl(url);
        request.setParamsBody(params);
        request.setHeaders(headers);
        return HttpDownloader.getInstance().download(request);
    }


}
