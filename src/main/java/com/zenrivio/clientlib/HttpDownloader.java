/*
 * Streams an HTTP download into a local file with progress reports, and also offers a variant that
 * hands the raw response stream to the caller. A lazily created singleton holds one OkHttpClient
 * from HttpsUtils. Both download methods build the request the same way: they copy every header
 * from the HttpRequestData and ask for an uncompressed body when no size is given. The file
 * variant registers its Call with RequestCallManaer under the request id while it runs, and
 * removes that id afterwards whatever the outcome.
 */
package com.zenrivio.clientlib;

import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpsUtils;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Iterator;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.internal.http2.ErrorCode;
import okhttp3.internal.http2.StreamResetException;

/**
 * execute download request
 *
 */
public class HttpDownloader {
    /**
     * Marked volatile so the double-checked locking in getInstance publishes a fully constructed
     * object to other threads.
     */
    private static volatile HttpDownloader instance;
    /**
     * Stays null if HttpsUtils throws in init. The file download then reports failed and the
     * stream download returns null, because the resulting NullPointerException is caught in each.
     */
    private OkHttpClient okHttpClient;

    public static HttpDownloader getInstance() {
        if (instance == null) {
            synchronized (HttpDownloader.class) {
                if (instance == null) {
                    instance = new HttpDownloader();
                }
            }
        }
        return instance;
    }

    private HttpDownloader() {
        init();
    }

    /**
     * Errors are only printed, so the constructor never throws.
     */
    private void init() {
        try {
            okHttpClient = new HttpsUtils().getSystemTrustClient();
        } catch (Exception e) {
            System.out.println("init okhttpclient downloader ex:" + e.getMessage());
        }
    }

    /**
     * execute download, appending to the file at "savePath"
     */
    public Boolean download(HttpRequestData d, IConsumer<ProgressData> progressConsumer) {
        // Blocks until the transfer ends and returns true only after the body has been read to its
        // end. -1 marks an unknown size until the params or the response supply one.
        long contentLength = -1;
        // Starts at the bytes already on disk, so reported progress includes them. New bytes are
        // appended, not overwritten.
        long offset = 0;
        Call call = null;
        boolean taskSucceed = false;

        String url = d.getUrl();
        // "savePath" must be present, and getParamsBody must be non-null here. A malformed "size"
        // throws out of the method, because it is parsed before the try.
        String desPath = d.getParamsBody().get("savePath");
        if (d.getParamsBody().containsKey("size"))
            contentLength = Long.parseLong(d.getParamsBody().get("size"));
        File f = new File(desPath);
        if (f.exists()) {
            offset = f.length();
        }
        // Only 0, 1 and -1 are ever assigned, so the switch at the end covers every case.
        int status = 0;// 0.failed 1.succeed -1.cancel
        ProgressData progressData = new ProgressData();
        progressData.setThumbUrl(d.getParamsBody().get("thumb"));
        progressData.setMemberId(d.getId());
        progressData.setContentLength(contentLength);
        progressData.setTaskEnum(TaskEnum.running);
        progressData.setType(ProgressDataType.receive);
        progressData.setPath(desPath);
        progressData.setFileName(d.getParamsBody().get("filename"));
        progressData.setDeviceId(d.getParamsBody().get("remote_deviceId"));
        progressData.setGroupId(d.getParamsBody().get("groupId"));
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
        Request request = null;
        // Without a known size the body is requested uncompressed. OkHttp's transparent gzip would
        // otherwise hide Content-Length, and contentLength() would return -1.
        if (contentLength == -1) {
            request = builder.addHeader("Accept-Encoding", "identity").url(url).build();
        } else {
            request = builder.url(url).build();
        }

        Response response = null;
        InputStream inputStream = null;
        FileOutputStream fileOutputStream = null;
        try {
            call = okHttpClient.newCall(request);
            // Registered before execute, so the call can be found through the manager while
            // execute or read is blocked.
            RequestCallManaer.getInstance().put(d.getId(), call);
            progressData.setCall(call);
            response = call.execute();
            // The id is still registered at this point, so the IOException handler classifies a
            // non-2xx reply as failed, not cancelled.
            if (!response.isSuccessful()) {
                throw new IOException("download answered " + response.code());
            }
            inputStream = response.body().byteStream();
            // This can still be -1 if the server sends no length.
            if (contentLength == -1)
                contentLength = response.body().contentLength();

            progressData.setContentLength(contentLength);
            fileOutputStream = new FileOutputStream(desPath, true);
            byte[] buffer = new byte[8192];
            long dSize = 0;
            int lastReadSize = 0;
            long prevTime = 0;
            while ((lastReadSize = inputStream.read(buffer)) > 0) {
                fileOutputStream.write(buffer, 0, lastReadSize);
                dSize += lastReadSize;
                // prevTime starts at 0, so the first read always reports. For example, with 5000
                // bytes on disk and a first read of 8192, currentSize becomes 13192. After that,
                // reads accumulate in dSize until more than 1000 ms have passed.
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
            // Bytes read since the last report are folded into currentSize here without advancing
            // offset. For example, offset 100000 plus dSize 4096 gives 104096, which is sent by
            // the final accept.
            if (dSize > 0) {
                progressData.setdSize(dSize);
                progressData.setCurrentSize(offset + dSize);
            }
            status = 1;
        } catch (StreamResetException streamResetException) {
            // Only a reset with CANCEL counts as a cancel. Other reset codes leave status 0 and
            // report failed.
            if (streamResetException.errorCode == ErrorCode.CANCEL) {
                status = -1;
            }
        } catch (IOException e) {
            //check if call is cancel
            if (RequestCallManaer.getInstance().callExist(d.getId())) {
                // The id is still registered, so this was a real I/O failure.
                status = 0;
            } else {
                // The id has already left RequestCallManaer, which is taken to mean the call was
                // cancelled.
                status = -1;
            }
        } catch (Exception e) {
            status = 0;
        } finally {

            // Close errors are ignored so that the response is still closed and the id is still
            // removed.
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
                progressData.setTaskEnum(TaskEnum.failed);
                break;
            case -1://cancel
                progressData.setTaskEnum(TaskEnum.cancel);
                break;
        }
        // This is the single terminal notification, sent whether the task succeeded, failed or was
        // cancelled.
        if (progressConsumer != null) {
            progressConsumer.accept(progressData);
        }
        return taskSucceed;

    }


    /**
     * Returns the body stream of a successful response, or null on a non-2xx reply or any
     * exception. The caller owns the stream and must close it to release the connection.
     */
    public InputStream download(HttpRequestData d) {
        String url = d.getUrl();
        long contentLength = -1;
        Map<String, String> params = d.getParamsBody();
        // Unlike the file variant, this one tolerates null params.
        if (params != null) {
            if (params.containsKey("size"))
                contentLength = Long.parseLong(d.getParamsBody().get("size"));
        }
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
        Request request = null;
        if (contentLength == -1) {
            request = builder.addHeader("Accept-Encoding", "identity").url(url).build();
        } else {
            request = builder.url(url).build();
        }
        try {
            // On success the response is deliberately left open, because closing it would
            // invalidate the returned stream.
            Response response = okHttpClient.newCall(request).execute();
            if (!response.isSuccessful()) {
                response.close();
                return null;
            }
            return response.body().byteStream();
        } catch (IOException e) {
            // Failures are only printed, and control falls through to return null.
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        return null;
    }


}
