package com.zenrivio.serverlib;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.taskenum.TaskEnum;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.SavePathManager;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CancellationException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * NanoHTTPD with the request body handling the app's server needs:
 * <ul>
 * <li>parseBody reads the body as it arrives and, given a callback, reports the upload progress
 * about once a second; when the task of that progress is cancelled it stops with a
 * CancellationException and the connection is closed after the reply.</li>
 * <li>The multipart part "file" is written straight to the save path that SavePathManager gives
 * for the request (through the WhatsApp stream for paths under /data/data/com.fwhatsapp). The
 * path goes into the parameters as "target" and, when it is a readable file, into files as
 * "file". Without a save path, or when it cannot be written, the part goes to a temporary file as
 * any other uploaded part does.</li>
 * <li>A body that is neither multipart nor a url-encoded form goes into files as "postData" for
 * POST and DELETE alike.</li>
 * <li>newChunkedResponse with a progress callback reports the sending of a reply body.</li>
 * </ul>
 */
public abstract class ProgressHTTPD extends NanoHTTPD {

    /**
     * The session handed to serve: an IHTTPSession whose body can be parsed with progress.
     */
    public interface IProgressHTTPSession extends IHTTPSession {
        void parseBody(Map<String, String> files, IConsumer<ProgressData> onProgress) throws IOException, ResponseException;
    }

    private static final long REPORT_INTERVAL_MS = 1000;
    private static final String WHATSAPP_DATA_PATH = "/data/data/com.fwhatsapp";
    private static final Pattern DISPOSITION_ATTRIBUTE =
            Pattern.compile("(?:^|;)\\s*([A-Za-z*]+)\\s*=\\s*(?:\"([^\"]*)\"|([^;]*))");

    public ProgressHTTPD(int port) {
        super(port);
    }

    public static ProgressResponse newChunkedResponse(Response.IStatus status, String mimeType, InputStream data,
                                                      IConsumer<ProgressData> onProgress, ProgressData progressData) {
        return new ProgressResponse(status, mimeType, data, onProgress, progressData);
    }

    @Override
    protected ClientHandler createClientHandler(Socket finalAccept, InputStream inputStream) {
        return new ProgressClientHandler(inputStream, finalAccept);
    }

    /**
     * Serves the requests of one connection with a ProgressSession until it closes.
     */
    protected class ProgressClientHandler extends ClientHandler {
        private final InputStream inputStream;
        private final Socket acceptSocket;

        public ProgressClientHandler(InputStream inputStream, Socket acceptSocket) {
            super(inputStream, acceptSocket);
            this.inputStream = inputStream;
            this.acceptSocket = acceptSocket;
        }

        @Override
        public void run() {
            OutputStream outputStream = null;
            try {
                outputStream = acceptSocket.getOutputStream();
                TempFileManager tempFileManager = getTempFileManagerFactory().create();
                ProgressSession session = new ProgressSession(tempFileManager, inputStream, outputStream,
                        acceptSocket.getInetAddress());
                while (!acceptSocket.isClosed()) {
                    session.execute();
                }
            } catch (Exception e) {
                // A closed connection, an idle timeout or the server stopping ends the loop.
                if (!(e instanceof SocketException && "NanoHttpd Shutdown".equals(e.getMessage()))
                        && !(e instanceof SocketTimeoutException)) {
                    System.out.println("http connection ex:" + e.getMessage());
                }
            } finally {
                closeQuietly(outputStream);
                closeQuietly(inputStream);
                closeQuietly(acceptSocket);
                asyncRunner.closed(this);
            }
        }
    }

    protected class ProgressSession extends HTTPSession implements IProgressHTTPSession {
        private final TempFileManager tempFileManager;
        /**
         * Set when the body was not read to its end, so the connection cannot carry another
         * request.
         */
        private boolean closeAfterResponse;

        public ProgressSession(TempFileManager tempFileManager, InputStream inputStream, OutputStream outputStream,
                               InetAddress inetAddress) {
            super(tempFileManager, inputStream, outputStream, inetAddress);
            this.tempFileManager = tempFileManager;
        }

        @Override
        public void execute() throws IOException {
            closeAfterResponse = false;
            super.execute();
            if (closeAfterResponse) {
                throw new SocketException("NanoHttpd Shutdown");
            }
        }

        @Override
        public void parseBody(Map<String, String> files) throws IOException, ResponseException {
            parseBody(files, null);
        }

        @Override
        public void parseBody(Map<String, String> files, IConsumer<ProgressData> onProgress) throws IOException, ResponseException {
            ProgressData progressData = null;
            if (onProgress != null) {
                progressData = new ProgressData();
                progressData.setType(ProgressDataType.receive);
                progressData.setTaskEnum(TaskEnum.running);
                progressData.setContentLength(getBodySize());
                onProgress.accept(progressData);
            }
            BodyInputStream body = new BodyInputStream(getInputStream(), getBodySize(), onProgress, progressData);
            List<String> targets = new ArrayList<>();
            try {
                ContentType contentType = new ContentType(getHeaders().get("content-type")).tryUTF8();
                if (contentType.isMultipart()) {
                    if (contentType.getBoundary() == null) {
                        throw new ResponseException(Response.Status.BAD_REQUEST,
                                "BAD REQUEST: Content type is multipart/form-data but boundary missing.");
                    }
                    parseMultipart(new MultipartStream(body, contentType.getBoundary()), files, targets);
                } else {
                    String text = new String(readAll(body), contentType.getEncoding()).trim();
                    if ("application/x-www-form-urlencoded".equalsIgnoreCase(contentType.getContentType())) {
                        addParameters(decodeParameters(text));
                    } else if (text.length() != 0) {
                        files.put("postData", text);
                    }
                }
                body.skipRest();
                body.finish();
            } catch (IOException | ResponseException | RuntimeException e) {
                closeAfterResponse = true;
                for (String target : targets) {
                    new File(target).delete();
                }
                if (progressData != null && !(e instanceof CancellationException)) {
                    progressData.setTaskEnum(TaskEnum.failed);
                    onProgress.accept(progressData);
                }
                throw e;
            }
        }

        /**
         * Plain fields are added to the parameters. Uploaded files are saved (see the class
         * comment); files gets their path under the part name and the parameters their original
         * name. targets collects the files written to their save path, to delete them when the
         * body breaks off.
         */
        private void parseMultipart(MultipartStream multipart, Map<String, String> files, List<String> targets)
                throws IOException {
            boolean more = multipart.readPartData(null);
            while (more) {
                Map<String, String> partHeaders = multipart.readHeaders();
                String name = null;
                String fileName = null;
                String disposition = partHeaders.get("content-disposition");
                if (disposition != null) {
                    Matcher matcher = DISPOSITION_ATTRIBUTE.matcher(disposition);
                    while (matcher.find()) {
                        String value = matcher.group(2) != null ? matcher.group(2) : matcher.group(3).trim();
                        if ("name".equalsIgnoreCase(matcher.group(1))) {
                            name = value;
                        } else if ("filename".equalsIgnoreCase(matcher.group(1))) {
                            fileName = value;
                        }
                    }
                }
                if (name == null) {
                    more = multipart.readPartData(null);
                } else if (fileName == null) {
                    ByteArrayOutputStream value = new ByteArrayOutputStream();
                    more = multipart.readPartData(value);
                    addParameter(name, value.toString("UTF-8"));
                } else {
                    String target = "file".equals(name) ? getTarget(fileName) : null;
                    OutputStream out = target != null ? openTarget(target) : null;
                    String path;
                    if (out != null) {
                        path = target;
                        if (!target.startsWith(WHATSAPP_DATA_PATH)) {
                            targets.add(target);
                        }
                    } else {
                        target = null;
                        TempFile tempFile;
                        try {
                            tempFile = tempFileManager.createTempFile(fileName);
                            out = tempFile.open();
                        } catch (Exception e) {
                            throw new IOException("cannot create a temporary file: " + e.getMessage(), e);
                        }
                        path = tempFile.getName();
                    }
                    try {
                        more = multipart.readPartData(out);
                    } finally {
                        out.close();
                    }
                    if (target != null) {
                        getParameters().remove("target");
                        addParameter("target", target);
                    }
                    if (target == null || !target.startsWith(WHATSAPP_DATA_PATH)) {
                        String key = name;
                        int count = 2;
                        while (files.containsKey(key)) {
                            key = name + count++;
                        }
                        files.put(key, path);
                    }
                    addParameter(name, fileName);
                }
            }
        }

        /**
         * The save path for the uploaded file: the registered function sees the query and form
         * parameters read so far, the request path as "uri" (SavePathManager adds it) and, unless
         * the client sent one, the file name (from the "filename" header or else the part) as
         * "filename".
         */
        private String getTarget(String partFileName) {
            Map<String, String> saveParams = getParms();
            if (!saveParams.containsKey("filename")) {
                String headerFileName = getHeaders().get("filename");
                saveParams.put("filename", headerFileName != null ? headerFileName : partFileName);
            }
            try {
                String target = SavePathManager.getInstance().getSavePath(getUri(), saveParams);
                return target == null || target.isEmpty() ? null : target;
            } catch (RuntimeException e) {
                System.out.println("get save path ex:" + e.getMessage());
                return null;
            }
        }

        /**
         * Returns null when the target cannot be written.
         */
        private OutputStream openTarget(String target) {
            if (target.startsWith(WHATSAPP_DATA_PATH)) {
                return SavePathManager.getInstance().getWhatsAppOutputStream(target);
            }
            try {
                File parent = new File(target).getParentFile();
                if (parent != null && !parent.exists()) {
                    parent.mkdirs();
                }
                return new FileOutputStream(target);
            } catch (IOException e) {
                System.out.println("open upload target ex:" + e.getMessage());
                return null;
            }
        }

        private void addParameters(Map<String, List<String>> decoded) {
            for (Map.Entry<String, List<String>> entry : decoded.entrySet()) {
                for (String value : entry.getValue()) {
                    addParameter(entry.getKey(), value);
                }
            }
        }

        private void addParameter(String name, String value) {
            List<String> values = getParameters().get(name);
            if (values == null) {
                values = new ArrayList<>();
                getParameters().put(name, values);
            }
            values.add(value);
        }
    }

    /**
     * The request body: at most size bytes of the connection. Counts what is read for the
     * progress and checks before each read whether the task was cancelled.
     */
    private static class BodyInputStream extends FilterInputStream {
        private final IConsumer<ProgressData> onProgress;
        private final ProgressData progressData;
        private long remaining;
        private long readSize;
        private long unreported;
        private long lastReportTime;

        BodyInputStream(InputStream in, long size, IConsumer<ProgressData> onProgress, ProgressData progressData) {
            super(in);
            this.remaining = size;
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
            if (progressData != null && progressData.getTaskEnum() == TaskEnum.cancel) {
                throw new CancellationException("upload cancelled");
            }
            if (remaining <= 0) {
                return -1;
            }
            int n = super.read(b, off, (int) Math.min(len, remaining));
            if (n < 0) {
                throw new IOException("request body ended early");
            }
            remaining -= n;
            readSize += n;
            unreported += n;
            long now = System.currentTimeMillis();
            if (progressData != null && now - lastReportTime >= REPORT_INTERVAL_MS) {
                lastReportTime = now;
                report();
            }
            return n;
        }

        @Override
        public long skip(long n) throws IOException {
            byte[] buffer = new byte[(int) Math.min(Math.max(n, 1), 8192)];
            int read = read(buffer, 0, (int) Math.min(n, buffer.length));
            return read < 0 ? 0 : read;
        }

        @Override
        public int available() throws IOException {
            return (int) Math.min(super.available(), remaining);
        }

        /**
         * The connection stays open for the next request.
         */
        @Override
        public void close() {
        }

        @Override
        public boolean markSupported() {
            return false;
        }

        void skipRest() throws IOException {
            byte[] buffer = new byte[8192];
            while (read(buffer, 0, buffer.length) >= 0) {
                // drop the epilogue
            }
        }

        /**
         * Reports the bytes not reported yet; dSize is cleared afterwards so the next post of the
         * same progress data does not count them again.
         */
        void finish() {
            if (progressData != null) {
                report();
                progressData.setdSize(0);
            }
        }

        private void report() {
            progressData.setdSize(unreported);
            progressData.setCurrentSize(readSize);
            unreported = 0;
            onProgress.accept(progressData);
        }
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) >= 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException e) {
                // already closed
            }
        }
    }
}
