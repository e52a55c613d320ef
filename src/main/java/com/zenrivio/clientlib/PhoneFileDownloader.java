/*
 * Downloads a file from a phone over HTTP into a local file, appending bytes and reporting
 * progress about once a second. download runs synchronously. It builds the request from the
 * HttpRequestData headers plus a memberId header, and registers the Call under the request id. It
 * accepts only 200 or 206, may take a decoded name from a fileName response header, and then
 * streams the body to savePath. cancel passes the same id to RequestCallManaer, and download
 * treats an IOException after its id has left that manager as a cancel.
 */
package com.zenrivio.clientlib;

import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpsUtils;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http2.StreamResetException;

/**
 * http or https download file from the phone
 *
 */
public class PhoneFileDownloader {
    /**
     * Marked volatile for the double-checked locking in getInstance.
     */
    private static volatile PhoneFileDownloader instance;
    private OkHttpClient okHttpClient;

    public static PhoneFileDownloader getInstance() {
        if (instance == null) {
            synchronized (PhoneFileDownloader.class) {
                if (instance == null) {
                    instance = new PhoneFileDownloader();
                }
            }
        }
        return instance;
    }

    private PhoneFileDownloader() {
        init();
    }

    private void init() {
        try {
            // If this throws, okHttpClient stays null, and download then fails inside its own try.
            okHttpClient = new HttpsUtils().getSystemTrustClient();
        } catch (Exception e) {
            System.out.println("init okhttpclient downloader ex:" + e.getMessage());
        }
    }

    /**
     * URL-decodes the file name; returns it unchanged if the encoding is unsupported
     */
    private String urlDecode(String fileName) {
        // Decodes percent escapes and turns '+' into a space, so "a%20b.txt" becomes "a b.txt". A
        // malformed escape throws IllegalArgumentException, which is not caught here but by the
        // surrounding catch in download.
        try {
            return URLDecoder.decode(fileName, "utf-8");
        } catch (UnsupportedEncodingException e) {
        }
        return fileName;
    }

    /**
     * execute download, appending to the file at "savePath"
     */
    public boolean download(HttpRequestData d, IConsumer<ProgressData> progressConsumer) {
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        Response response = null;
        long contentLength = -1;
        // Taken from the "offset" param rather than the file length. With offset 5000 and a first
        // read of 8192 bytes, the first report shows 13192.
        long offset = 0;
        boolean taskSucceed = false;
        Call call = null;
        int status = 0;// 0.failed 1.succeed -1.cancel

        String url = d.getUrl();
        String desPath = d.getParamsBody().get("savePath");
        if (d.getParamsBody().containsKey("size"))
            contentLength = Long.parseLong(d.getParamsBody().get("size"));
        // A malformed "size" or "offset" throws out of download, because both are parsed before
        // the try.
        if (d.getParamsBody().get("offset") != null)
            offset = Long.parseLong(d.getParamsBody().get("offset"));
        ProgressData progressData = new ProgressData();
        progressData.setFileName(d.getParamsBody().get("filename"));
        progressData.setMemberId(d.getId());
        progressData.setContentLength(contentLength);
        progressData.setTaskEnum(TaskEnum.running);
        progressData.setType(ProgressDataType.receive);
        progressData.setPath(desPath);
        progressData.setDeviceId(d.getParamsBody().get("remote_deviceId"));
        // groupId is read from the headers, not the params, so getHeaders must be non-null here
        // despite the null check that follows.
        progressData.setGroupId(d.getHeaders().get("groupId"));
        Request.Builder builder = new Request.Builder();
        Map<String, String> map = d.getHeaders();
        if (map != null) {
            Iterator<String> it = map.keySet().iterator();
            while (it.hasNext()) {
                String key = it.next();
                String value = map.get(key);
                builder.addHeader(key, value);
            }
        }
        // Always sends the request id as memberId, in addition to the copied headers.
        builder.addHeader("memberId", d.getId());

        Request request = null;
        // Without a known size, the body is requested uncompressed so that contentLength() can
        // report the real length.
        if (contentLength == -1) {
            request = builder.addHeader("Accept-Encoding", "identity").url(url).build();
        } else {
            request = builder.url(url).build();
        }

        try {
            call = okHttpClient.newCall(request);
            // Registered before execute so that cancel can reach the call while it blocks.
            RequestCallManaer.getInstance().put(d.getId(), call);
            progressData.setCall(call);
            response = call.execute();
            //如果通道400等错误，直接返回错误状态
            if (response.code() != 200 && response.code() != 206) {
                // Any other status, including other 2xx codes, ends the task. The early return
                // still runs finally, which closes the response and removes the id. The consumer
                // gets one failed notification and the switch is skipped.
                System.err.println("错误信息" + response.message());
                if (progressConsumer != null) {
                    progressData.setTaskEnum(TaskEnum.failed);
                    progressConsumer.accept(progressData);
                }
                return taskSucceed;
            }
            try {
                //有的ios会提供真实文件名，这里再次取一下。
                String fileName = response.header("fileName");
                // A name must be longer than one character to replace the "filename" param. The
                // changeFileName flag tells consumers the name came from the response.
                if (fileName != null && fileName.length() > 1) {
                    progressData.setFileName(urlDecode(fileName));
                    progressData.setChangeFileName(true);
                }
            } catch (Exception ex) {
                // A bad header or decoding error leaves the original name and does not stop the
                // download.
                ex.printStackTrace();
                System.out.println("iOS会提供文件名但可能会提取出错" + ex.getMessage());
            }

            inputStream = response.body().byteStream();
            if (contentLength == -1) {
                contentLength = response.body().contentLength();
            }
            progressData.setContentLength(contentLength);

            // Opened in append mode, so bytes land after whatever the file already holds.
            fileOutputStream = new FileOutputStream(desPath, true);
            byte[] buffer = new byte[8192];
            long dSize = 0;
            int lastReadSize = 0;
            long prevTime = 0;
            while ((lastReadSize = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, lastReadSize);
                dSize += lastReadSize;
                // prevTime starts at 0, so the first read always reports. After that, bytes
                // accumulate in dSize until more than 1000 ms have passed.
                if (prevTime + 1000 < System.currentTimeMillis()) {
                    offset += dSize;
                    if (progressConsumer != null) {
                        progressData.setCurrentSize(offset);
                        progressData.setdSize(dSize);
                        progressConsumer.accept(progressData);
                    }
                    prevTime = System.currentTimeMillis();
                    dSize = 0;
                }
            }
            // The remaining bytes go into currentSize without moving offset, and the final accept
            // delivers them.
            if (dSize > 0) {
                progressData.setdSize(dSize);
                progressData.setCurrentSize(offset + dSize);
            }
            //设置为成功
            status = 1;
        } catch (StreamResetException streamResetException) {
            // Every stream reset is treated as failed here. Case 0 still keeps a cancel already
            // set on progressData.
            status = 0;
        } catch (IOException e) {
            //check if call is cancel
            if (RequestCallManaer.getInstance().callExist(d.getId())) {
                // The id is still registered, so this was a genuine I/O failure.
                status = 0;
            } else {
                // The id has already left RequestCallManaer, which is read as a cancel.
                status = -1;
            }
        } catch (Exception e) {
            status = 0;
        } finally {
            // Each close is guarded separately so that the response is still closed and the id
            // removed even if one close throws.
            try {
                if (inputStream != null)
                    inputStream.close();
            } catch (Exception e) {
            }
            try {
                if (fileOutputStream != null)
                    fileOutputStream.close();
            } catch (Exception e) {
            }
            if (response != null)
                response.close();
            RequestCallManaer.getInstance().remove(d.getId());
        }
        switch (status) {
            case 1://succeed
                taskSucceed = true;
                progressData.setPath(desPath);
                progressData.setTaskEnum(TaskEnum.succeed);
                break;
            case 0://failed

                // progressData is shared with the consumer and carries the Call. A cancel set on
                // it elsewhere is kept rather than overwritten with failed.
                if (progressData.getTaskEnum() != TaskEnum.cancel) {
                    progressData.setTaskEnum(TaskEnum.failed);
                }
                break;
            case -1://cancel
                progressData.setTaskEnum(TaskEnum.cancel);
                break;
        }
        if (progressConsumer != null) {
            progressConsumer.accept(progressData);
        }
        return taskSucceed;

    }

    /**
     * Exceptions from the manager are swallowed, so cancelling an unknown or finished id never
     * throws.
     */
    public void cancel(String memberId) {
        try {
            RequestCallManaer.getInstance().cancel(memberId);
        } catch (Exception ex) {
        }
    }
}
