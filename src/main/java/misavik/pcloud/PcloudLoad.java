/*
 * Downloads pCloud files in two steps. getLoadUrl posts to the address PcloudUtil.download builds
 * for the file id; when the JSON result code is zero it joins the first returned host with the
 * returned path to form a direct link. The first download method sends that link to HttpDownloader
 * with save path, size and remote-device parameters and a Range header, and progress goes to the
 * listener. The second returns an InputStream from HttpDownloader and sends no Range header.
 */
package misavik.pcloud;

import com.zenrivio.clientlib.ServerBase;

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
import misavik.bean.pcloud.PcloudDownloadData;
import misavik.common.IDownload;
import misavik.util.TextUtil;

public class PcloudLoad implements IDownload {

    /**
     * Returns silently when the token, request or file id is missing, or when no link could be
     * obtained; nothing reaches the progress listener in those cases.
     */
    @Override
    public void download(CloudUserAuth cloudUserAuth, DownloadRequest downloadRequest, IConsumer<ProgressData> progressListener) throws IOException {
        if (null == cloudUserAuth || TextUtil.isEmpty(cloudUserAuth.getAccessToken())) {
            return;
        }

        if (null == downloadRequest || TextUtil.isEmpty(downloadRequest.getFileId())) {
            return;
        }

        //获取下载地址
        String loadUrl = getLoadUrl(cloudUserAuth.getAccessToken(), downloadRequest.getFileId());
        if (TextUtil.isEmpty(loadUrl)) {
            return;
        }

        //params
        Map<String, String> params = new HashMap<>();
        long size = downloadRequest.getSize();
        if (size > 0) {
            params.put("size", String.valueOf(size));
        }
        params.put("savePath", downloadRequest.getSavePath());

        // File name, remote device id and group id are sent only when a remote device id is
        // present.
        if (!TextUtil.isEmpty(downloadRequest.getRemoteDeviceId())) {
            params.put("filename", downloadRequest.getFileName());
            params.put("remote_deviceId", downloadRequest.getRemoteDeviceId());
            params.put("groupId", downloadRequest.getGroupId());
        }

        //headers
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("Bearer %s", cloudUserAuth.getAccessToken()));
        File file = new File(downloadRequest.getSavePath());
        // The download resumes from the length of any partial file at savePath. With 1000 bytes on
        // disk and size 5000 the header is "bytes=1000-4999". With size 0 or less it is
        // "bytes=1000-", an open-ended range.
        long current = file.exists() ? file.length() : 0;
        headers.put("Range", "bytes=" + current + "-" + (size > 0 ? String.valueOf(size - 1) : ""));

        HttpRequestData requestData = new HttpRequestData();
        requestData.setId(downloadRequest.getTaskId());
        requestData.setUrl(loadUrl);
        requestData.setParamsBody(params);
        requestData.setHeaders(headers);
        HttpDownloader.getInstance().download(requestData, progressListener);
    }

    /**
     * A non-200 status or a non-zero result gives "", which both download methods treat as
     * failure.
     */
    private String getLoadUrl(String accessToken, String fileId) throws IOException {

        PcloudUtil pcloudUtil = new PcloudUtil();
        String url = pcloudUtil.download(fileId);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("bearer %s", accessToken));
        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setUrl(url);
        httpRequestData.setHeaders(headers);
        httpRequestData.setBody("");
        HttpResponseData response = HttpClient.getInstance().post(httpRequestData);
        if (null != response && response.getCode() == 200) {

            Gson gson = new Gson();

            PcloudDownloadData data = gson.fromJson(response.getBody(), new TypeToken<PcloudDownloadData>() {
            }.getType());

            if (data.getResult() == 0) {
                return String.format("%s%s", ServerBase.of("https://" + data.getHosts().get(0)), data.getPath());
            }
        }

        return "";
    }

    /**
     * This version checks none of its inputs and throws IOException when no link is available. It
     * requests the whole file from the start.
     */
    @Override
    public InputStream download(CloudUserAuth cloudUserAuth, DownloadRequest downloadRequest) throws IOException {
        HttpRequestData requestData = new HttpRequestData();
        String url = getLoadUrl(cloudUserAuth.getAccessToken(), downloadRequest.getFileId());
        if (TextUtil.isEmpty(url)) {
            throw new IOException("Download link unavailable for file " + downloadRequest.getFileId());
        }

        requestData.setUrl(url);
        Map<String, String> params = new HashMap<>();
        long size = downloadRequest.getSize();
        if (size > 0) {
            params.put("size", String.valueOf(size));
        }

        requestData.setParamsBody(params);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("Bearer %s", cloudUserAuth.getAccessToken()));
        requestData.setHeaders(headers);

        return HttpDownloader.getInstance().download(requestData);
    }

}
