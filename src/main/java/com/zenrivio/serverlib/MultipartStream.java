package com.zenrivio.serverlib;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Reads a multipart/form-data body part by part as it arrives, so an uploaded file is written
 * through a small buffer instead of being held in memory or copied to a temporary file first.
 * The body looks like: preamble, "--boundary" CRLF, part headers, empty line, part data,
 * CRLF "--boundary" (CRLF and the next part, or "--" at the end).
 */
class MultipartStream {
    private static final int BUFFER_SIZE = 64 * 1024;
    private static final int MAX_HEADER_LINE = 8 * 1024;
    private static final Charset UTF_8 = Charset.forName("UTF-8");

    private final InputStream in;
    /**
     * CRLF "--" boundary: the delimiter in front of every part but the first.
     */
    private final byte[] delimiter;
    private final byte[] buffer;
    private int head;
    private int tail;

    MultipartStream(InputStream in, String boundary) {
        this.in = in;
        this.delimiter = ("\r\n--" + boundary).getBytes(Charset.forName("ISO-8859-1"));
        this.buffer = new byte[Math.max(BUFFER_SIZE, delimiter.length * 2)];
        // A body that starts right with "--boundary" then matches the delimiter like any other.
        buffer[0] = '\r';
        buffer[1] = '\n';
        tail = 2;
    }

    /**
     * Copies the bytes up to the next delimiter to out (null drops them) and consumes the
     * delimiter. Called first for the preamble, then once for each part. Returns true when
     * another part follows, false after the closing delimiter.
     */
    boolean readPartData(OutputStream out) throws IOException {
        while (true) {
            int index = indexOfDelimiter();
            if (index >= 0) {
                if (out != null && index > head) {
                    out.write(buffer, head, index - head);
                }
                head = index + delimiter.length;
                return readAfterDelimiter();
            }
            // The last delimiter.length - 1 bytes may be the start of a delimiter split between
            // two reads, so they stay in the buffer.
            int safe = tail - (delimiter.length - 1);
            if (safe > head) {
                if (out != null) {
                    out.write(buffer, head, safe - head);
                }
                head = safe;
            }
            if (!fill()) {
                throw new IOException("multipart body ended before its closing boundary");
            }
        }
    }

    /**
     * Reads the headers of the current part up to the empty line. Names are in lower case.
     */
    Map<String, String> readHeaders() throws IOException {
        Map<String, String> headers = new HashMap<>();
        String line;
        while ((line = readLine()).length() > 0) {
            int colon = line.indexOf(':');
            if (colon > 0) {
                headers.put(line.substring(0, colon).trim().toLowerCase(Locale.US), line.substring(colon + 1).trim());
            }
        }
        return headers;
    }

    private boolean readAfterDelimiter() throws IOException {
        while (tail - head < 2) {
            if (!fill()) {
                throw new IOException("multipart body ended after a boundary");
            }
        }
        if (buffer[head] == '-' && buffer[head + 1] == '-') {
            head += 2;
            return false;
        }
        // Skips the transport padding and the CRLF behind the delimiter.
        readLine();
        return true;
    }

    private String readLine() throws IOException {
        ByteArrayOutputStream line = new ByteArrayOutputStream();
        while (true) {
            if (head >= tail && !fill()) {
                throw new IOException("multipart body ended inside a header");
            }
            byte b = buffer[head++];
            if (b == '\n') {
                byte[] bytes = line.toByteArray();
                int length = bytes.length;
                if (length > 0 && bytes[length - 1] == '\r') {
                    length--;
                }
                return new String(bytes, 0, length, UTF_8);
            }
            line.write(b);
            if (line.size() > MAX_HEADER_LINE) {
                throw new IOException("multipart header line too long");
            }
        }
    }

    private int indexOfDelimiter() {
        int last = tail - delimiter.length;
        for (int i = head; i <= last; i++) {
            if (buffer[i] != delimiter[0]) {
                continue;
            }
            int j = 1;
            while (j < delimiter.length && buffer[i + j] == delimiter[j]) {
                j++;
            }
            if (j == delimiter.length) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Moves the unread bytes to the front and reads more behind them. Returns false at the end
     * of the body.
     */
    private boolean fill() throws IOException {
        if (head > 0) {
            System.arraycopy(buffer, head, buffer, 0, tail - head);
            tail -= head;
            head = 0;
        }
        int n = in.read(buffer, tail, buffer.length - tail);
        if (n < 0) {
            return false;
        }
        tail += n;
        return true;
    }
}
