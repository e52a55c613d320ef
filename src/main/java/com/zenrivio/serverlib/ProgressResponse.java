package com.zenrivio.serverlib;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.taskenum.TaskEnum;

import fi.iki.elonen.NanoHTTPD;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * A chunked response whose body reports its sending progress. About once a second, and when the
 * body is done, onProgress gets the progress data with dSize set to the bytes sent since the last
 * report (the receiver of the callback adds it up). At the end of the stream the task is succeed;
 * when sending stops early it is failed, or stays cancel when the task was cancelled, which also
 * stops the sending; a body cut short ends the connection, so the client does not wait for the rest.
 */
public class ProgressResponse extends NanoHTTPD.Response {
    private static final long REPORT_INTERVAL_MS = 1000;

    private final ProgressData progressData;
    private long contentLength = -1;

    protected ProgressResponse(IStatus status, String mimeType, InputStream data,
                               IConsumer<ProgressData> onProgress, ProgressData progressData) {
        super(status, mimeType, data == null || onProgress == null || progressData == null
                ? data : new ProgressInputStream(data, onProgress, progressData), -1);
        this.progressData = progressData;
    }

    /**
     * The length of the body as the model knows it. The body is still sent chunked, since a
     * stream's length is not always known before it ends; the length becomes the progress total
     * when the model left that open.
     */
    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
        if (progressData != null && progressData.getContentLength() <= 0 && contentLength > 0) {
            progressData.setContentLength(contentLength);
        }
    }

    public long getContentLength() {
        return contentLength;
    }

    @Override
    protected void send(OutputStream outputStream) {
        super.send(outputStream);
        if (progressData != null && (progressData.getTaskEnum() == TaskEnum.failed
                || progressData.getTaskEnum() == TaskEnum.cancel)) {
            closeConnection(true);
        }
    }

    private static class ProgressInputStream extends FilterInputStream {
        private final IConsumer<ProgressData> onProgress;
        private final ProgressData progressData;
        private long unreported;
        private long lastReportTime;
        private boolean done;

        ProgressInputStream(InputStream in, IConsumer<ProgressData> onProgress, ProgressData progressData) {
            super(in);
            this.onProgress = onProgress;
            this.progressData = progressData;
            this.lastReportTime = System.currentTimeMillis();
        }

        @Override
        public int read() throws IOException {
            byte[] one = new byte[1];
            int n = read(one, 0, 1);
            return n < 0 ? -1 : one[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException {
            if (progressData.getTaskEnum() == TaskEnum.cancel) {
                throw new IOException("transfer cancelled");
            }
            int n;
            try {
                n = super.read(b, off, len);
            } catch (IOException e) {
                if (!done) {
                    done = true;
                    if (progressData.getTaskEnum() != TaskEnum.cancel) {
                        progressData.setTaskEnum(TaskEnum.failed);
                    }
                    report();
                }
                throw e;
            }
            if (n < 0) {
                if (!done) {
                    done = true;
                    progressData.setTaskEnum(TaskEnum.succeed);
                    report();
                }
                return n;
            }
            unreported += n;
            long now = System.currentTimeMillis();
            if (now - lastReportTime >= REPORT_INTERVAL_MS) {
                lastReportTime = now;
                report();
            }
            return n;
        }

        @Override
        public void close() throws IOException {
            try {
                super.close();
            } finally {
                if (!done) {
                    done = true;
                    if (progressData.getTaskEnum() != TaskEnum.cancel) {
                        progressData.setTaskEnum(TaskEnum.failed);
                    }
                    report();
                }
            }
        }

        private void report() {
            progressData.setdSize(unreported);
            unreported = 0;
            onProgress.accept(progressData);
        }
    }
}
