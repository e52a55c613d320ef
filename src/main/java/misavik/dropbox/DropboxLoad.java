/*
 * Downloads a Dropbox file through HttpDownloader, passing its path in the Dropbox-API-Arg header.
 * The callback overload writes to the request's save path, reports progress, and resumes from
 * bytes already on disk through a Range header. The other overload returns an InputStream, sends
 * no Range header and checks none of its inputs. Both take the URL from DropboxUtil and send extra
 * values through setParamsBody.
 */
package misavik.dropbox;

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

public class DropboxLoad implements IDownload {


    @Override
    public void download(CloudUserAuth userAuth, DownloadRequest downRequest,
                         IConsumer<ProgressData> callback) throws IOException {
        if (userAuth == null || TextUtil.isEmpty(userAuth.getAccessToken())) {
            return;
        }
        if (downRequest == null || TextUtil.isEmpty(downRequest.getFileId())) {
            return;
        }
        String url = new DropboxUtil().getDownloadUrl();
        // thumb and savePath are always put into the params, even when they are null.
        Map<String, String> data = new HashMap<>();
        data.put("thumb", downRequest.getThumb());
        data.put("savePath", downRequest.getSavePath());
        // File name, remote device id and group id are added only when a remote device id is
        // present.
        if (!TextUtil.isEmpty(downRequest.getRemoteDeviceId())) {
            data.put("filename", downRequest.getFileName());
            data.put("remote_deviceId", downRequest.getRemoteDeviceId());
            data.put("groupId", downRequest.getGroupId());
        }
        long size = downRequest.getSize();
        if (size > 0) {
            data.put("size", String.valueOf(size));
        }
        String apiArg = String.format("{\"path\":\"%s\"}", TextUtil.ZHToUnicode(downRequest.getFileId()));
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("Bearer %s", userAuth.getAccessToken()));
        headers.put("Dropbox-API-Arg", apiArg);
        // resume from the bytes already saved locally
        long offset = 0;
        // With no file at the save path the offset stays 0, so an unknown size gives "bytes=0-".
        File file = new File(downRequest.getSavePath());
        if (file.exists()) {
            offset = file.length();
        }
        // The range ends at size - 1, or is left open when the size is unknown. With size 1000 and
        // 400 bytes already on disk, the header is "bytes=400-999".
        headers.put("Range", "bytes=" + offset + "-" + (size > 0 ? String.valueOf(size - 1) : ""));
        HttpRequestData reqParam = new HttpRequestData();
        // The task id is set as the request id for the downloader.
        reqParam.setId(downRequest.getTaskId());
        reqParam.setUrl(url);
        reqParam.setParamsBody(data);
        reqParam.setHeaders(headers);
        HttpDownloader.getInstance().download(reqParam, callback);
    }

    /**
     * This overload skips the null and token checks, the thumb and savePath params and the Range
     * header. The download always starts from byte 0.
     */
    @Override
    public InputStream download(CloudUserAuth userAuth, DownloadRequest downRequest) throws IOException {
        HttpRequestData reqParam = new HttpRequestData();
        String url = new DropboxUtil().getDownloadUrl();
        reqParam.setUrl(url);
        Map<String, String> data = new HashMap<>();
        // The file size is sent as the size param only when positive.
        long size = downRequest.getSize();
        if (size > 0) {
            data.put("size", String.valueOf(size));
        }
        reqParam.setParamsBody(data);

        String apiArg = String.format("{\"path\":\"%s\"}", TextUtil.ZHToUnicode(downRequest.getFileId()));
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("Bearer %s", userAuth.getAccessToken()));
        headers.put("Dropbox-API-Arg", apiArg);
        reqParam.setHeaders(headers);
        return HttpDownloader.getInstance().download(reqParam);
    }

}
