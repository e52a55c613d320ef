/*
 * Streams a file as an OkHttp request body and reports upload progress through a shared
 * ProgressData and an optional callback. OkHttp calls writeTo, which sets the task state to
 * running, copies the file in chunks of up to 1 MiB, and updates the byte count about every 1% of
 * the expected length. On failure it marks the task failed, unless it was already cancelled, and
 * tells the callback before rethrowing.
 */
package com.zenrivio.clientlib.model;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import okio.Buffer;
import okio.BufferedSink;

public class CustomRequestBody extends RequestBody {
    private File file;
    private MediaType mediaType;
    private IConsumer<ProgressData> onProgress;
    private ProgressData progressData;

    public CustomRequestBody(MediaType mediaType, File file, IConsumer<ProgressData> onProgress, ProgressData progressData) {
        this.progressData = progressData;
        this.file = file;
        this.mediaType = mediaType;
        this.onProgress = onProgress;
    }

    @Override
    public MediaType contentType() {
        return mediaType;
    }

    /**
     * Returning the real file size lets OkHttp send a fixed Content-Length rather than a chunked
     * body.
     */
    @Override
    public long contentLength() throws IOException {
        return file.length();
    }

    @Override
    public void writeTo(BufferedSink sink) throws IOException {
        FileInputStream inStream = null;
        try {
            progressData.setTaskEnum(TaskEnum.running);
            inStream = new FileInputStream(file);
            Buffer buffer = new Buffer();
            long len = 0;
            long currentLenReaded = 0;
            long totalLenReaded = 0;
            // progress is reported roughly every 1% of the content length
            long maxLenToReportProgress = progressData.getContentLength() / 100;
            byte[] reportProgressBuffer = new byte[1024 * 1024];
            while (true) {
                len = inStream.read(reportProgressBuffer, 0, reportProgressBuffer.length);
                if (len == -1L) {
                    break;
                }
                buffer.write(reportProgressBuffer, 0, (int) len);
                // Writing len bytes moves them out of the okio Buffer into the sink, so the buffer
                // is empty again before the next read.
                sink.write(buffer, len);
                currentLenReaded += len;
                if (currentLenReaded > maxLenToReportProgress) {
                    totalLenReaded += currentLenReaded;
                    progressData.setCurrentSize(totalLenReaded);
                    if (onProgress != null) {
                        onProgress.accept(progressData);
                    }
                    currentLenReaded = 0;
                }
                sink.flush();
            }
            // Bytes read since the last report are flushed here, so the final currentSize equals
            // all bytes read.
            if (currentLenReaded > 0) {
                progressData.setCurrentSize(totalLenReaded + currentLenReaded);
                if (onProgress != null) {
                    onProgress.accept(progressData);
                }
            }
        } catch (Exception ex) {
            // A cancel state set elsewhere is kept, so a cancelled upload is not reported as
            // failed.
            if (TaskEnum.cancel != progressData.getTaskEnum()) {
                progressData.setTaskEnum(TaskEnum.failed);
            }
            if (onProgress != null) {
                onProgress.accept(progressData);
            }
            if (ex instanceof IOException) {
                throw (IOException) ex;
            }
            // Non-IO exceptions are wrapped, because writeTo may only throw IOException.
            throw new IOException(ex);
        } finally {
            if (inStream != null) {
                inStream.close();
                inStream = null;
            }
        }
    }
}
