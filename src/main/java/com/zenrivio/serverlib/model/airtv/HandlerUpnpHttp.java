package com.zenrivio.serverlib.model.airtv;

import com.zenrivio.anytrans.model.device.DeviceStorage;
import com.zenrivio.anytrans.model.device.SdcardData;
import com.zenrivio.serverlib.model.Mimetype;
import com.zenrivio.serverlib.model.RequestData;

import fi.iki.elonen.NanoHTTPD;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.Map;

/**
 * Serves a local media file to a TV player that was handed a link with "?tv=airtv". The request
 * path is the path of the file, which must lie on one of the phone's storage volumes, where its
 * media files are; any other file, such as the app's private ones, is not found. A
 * "Range: bytes=start-end" header (end may be left out) is answered with 206 and that part of the
 * file, so the player can seek; a range outside the file gets 416.
 */
public class HandlerUpnpHttp {

    public NanoHTTPD.Response handle(String uri, RequestData data) {
        File file = uri == null ? null : new File(uri);
        if (file == null || !file.isFile() || !file.canRead() || !onStorageVolume(file)) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.NOT_FOUND,
                    NanoHTTPD.MIME_PLAINTEXT, "Not Found");
        }
        String mimeType = getMimeType(file.getName());
        long fileLength = file.length();
        String range = getRange(data.getHeaders());
        try {
            if (range == null || !range.startsWith("bytes=")) {
                NanoHTTPD.Response response = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.OK,
                        mimeType, new FileInputStream(file), fileLength);
                response.addHeader("Accept-Ranges", "bytes");
                return response;
            }
            long start;
            long end;
            String spec = range.substring("bytes=".length()).trim();
            int comma = spec.indexOf(',');
            if (comma >= 0) {
                spec = spec.substring(0, comma).trim();
            }
            int dash = spec.indexOf('-');
            if (dash < 0) {
                return rangeNotSatisfiable(fileLength);
            }
            String first = spec.substring(0, dash).trim();
            String last = spec.substring(dash + 1).trim();
            if (first.isEmpty()) {
                long suffix = Long.parseLong(last);
                start = Math.max(0, fileLength - suffix);
                end = fileLength - 1;
            } else {
                start = Long.parseLong(first);
                end = last.isEmpty() ? fileLength - 1 : Math.min(Long.parseLong(last), fileLength - 1);
            }
            if (start >= fileLength || start > end) {
                return rangeNotSatisfiable(fileLength);
            }
            long length = end - start + 1;
            InputStream inputStream = new FileInputStream(file);
            long skipped = 0;
            while (skipped < start) {
                long n = inputStream.skip(start - skipped);
                if (n <= 0) {
                    break;
                }
                skipped += n;
            }
            NanoHTTPD.Response response = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.PARTIAL_CONTENT,
                    mimeType, inputStream, length);
            response.addHeader("Accept-Ranges", "bytes");
            response.addHeader("Content-Range", "bytes " + start + "-" + end + "/" + fileLength);
            return response;
        } catch (NumberFormatException e) {
            return rangeNotSatisfiable(fileLength);
        } catch (IOException e) {
            return NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.INTERNAL_ERROR,
                    NanoHTTPD.MIME_PLAINTEXT, "Internal Error");
        }
    }

    private boolean onStorageVolume(File file) {
        try {
            String path = file.getCanonicalPath();
            for (SdcardData volume : new DeviceStorage().getExtSDCardPaths()) {
                if (path.startsWith(new File(volume.getPath()).getCanonicalPath() + File.separator)) {
                    return true;
                }
            }
        } catch (IOException e) {
            // A path that cannot be resolved is refused.
        }
        return false;
    }

    private NanoHTTPD.Response rangeNotSatisfiable(long fileLength) {
        NanoHTTPD.Response response = NanoHTTPD.newFixedLengthResponse(NanoHTTPD.Response.Status.RANGE_NOT_SATISFIABLE,
                NanoHTTPD.MIME_PLAINTEXT, "");
        response.addHeader("Content-Range", "bytes */" + fileLength);
        return response;
    }

    private String getRange(Map<String, String> headers) {
        if (headers == null) {
            return null;
        }
        String range = headers.get("range");
        return range != null ? range.trim() : null;
    }

    private String getMimeType(String fileName) {
        int dot = fileName.lastIndexOf('.');
        if (dot < 0) {
            return "application/octet-stream";
        }
        return Mimetype.getInstance().GetMimeType(fileName.substring(dot + 1).toLowerCase(Locale.US));
    }
}
