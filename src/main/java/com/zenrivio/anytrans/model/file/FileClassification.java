/*
 * Classifies MIME strings into coarse kind labels such as video, image, pdf or zip, and answers
 * the reverse question of which MIME strings belong to a kind, for search. One lazily created
 * singleton holds a fixed forward table and an inverse table derived from it at construction.
 * Path-based lookups resolve an extension to a MIME type first, then reuse the forward table, so
 * every method ends up reading the same two maps.
 */
package com.zenrivio.anytrans.model.file;

import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.serverlib.model.Mimetype;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FileClassification {
    /**
     * Forward table from MIME to kind, filled once in init and only read afterwards.
     */
    private Map<String, String> mMIMEtoKind;
    /**
     * Inverse of mMIMEtoKind, from a kind to every MIME carrying it. List order follows HashMap
     * iteration, not the order of the put calls.
     */
    private Map<String, List<String>> kindToMMIME;

    /**
     * volatile lets the double-checked lock publish a fully built instance. The lock object
     * ServerConfig.class is also used by FileIconBitmapPool, so first calls to either singleton
     * wait on each other.
     */
    private static volatile FileClassification instance = null;

    public static FileClassification getInstance() {
        if (instance == null) {
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    instance = new FileClassification();
                }
            }
        }
        return instance;
    }

    private FileClassification() {
        init();
    }

    private void init() {
        mMIMEtoKind = new HashMap<>();
        kindToMMIME = new HashMap<>();
        mMIMEtoKind.put("video/3gpp", "video");
        mMIMEtoKind.put("video/x-ms-asf", "video");
        mMIMEtoKind.put("video/x-msvideo", "video");
        mMIMEtoKind.put("video/vnd.mpegurl", "video");
        mMIMEtoKind.put("video/x-m4v", "video");
        mMIMEtoKind.put("video/quicktime", "video");
        mMIMEtoKind.put("video/mp4", "video");
        mMIMEtoKind.put("video/x-matroska", "video");
        mMIMEtoKind.put("video/m4v", "video");
        mMIMEtoKind.put("video/mpeg", "video");
        mMIMEtoKind.put("video/mp4v-es", "video");
        mMIMEtoKind.put("video/x-flv", "video");
        mMIMEtoKind.put("video/x-ms-wm", "video");
        mMIMEtoKind.put("video/x-ms-wmv", "video");
        mMIMEtoKind.put("video/x-ms-wmx", "video");
        mMIMEtoKind.put("video/flv", "video");
        mMIMEtoKind.put("video/avi", "video");
        mMIMEtoKind.put("video/webm", "video");

        mMIMEtoKind.put("audio/x-mpegurl", "audio");
        mMIMEtoKind.put("audio/mp4a-latm", "audio");
        mMIMEtoKind.put("audio/x-mpeg", "audio");
        mMIMEtoKind.put("audio/mpeg", "audio");
        mMIMEtoKind.put("audio/ogg", "audio");
        mMIMEtoKind.put("audio/x-pn-realaudio", "audio");
        mMIMEtoKind.put("audio/x-wav", "audio");
        mMIMEtoKind.put("audio/x-ms-wma", "audio");
        mMIMEtoKind.put("audio/x-ms-wmv", "audio");
        mMIMEtoKind.put("audio/amr", "audio");
        mMIMEtoKind.put("audio/aac", "audio");
        mMIMEtoKind.put("audio/m4a", "audio");
        mMIMEtoKind.put("audio/flac", "audio");
        mMIMEtoKind.put("application/ogg", "audio");
        mMIMEtoKind.put("audio/x-caf", "audio");

        mMIMEtoKind.put("application/pdf", "pdf");

        mMIMEtoKind.put("application/epub+zip", "book");

        mMIMEtoKind.put("image/bmp", "image");
        mMIMEtoKind.put("image/gif", "image");
        mMIMEtoKind.put("image/heic", "image");
        mMIMEtoKind.put("image/jpeg", "image");
        mMIMEtoKind.put("image/png", "image");
        mMIMEtoKind.put("image/webp", "image");
        mMIMEtoKind.put("image/x-ms-bmp", "image");

        mMIMEtoKind.put("text/plain", "text");

        mMIMEtoKind.put("application/x-msdos-program", "other");
        mMIMEtoKind.put("application/octet-stream", "other");

        mMIMEtoKind.put("application/msword", "word");
        mMIMEtoKind.put("application/vnd.openxmlformats-officedocument.wordprocessingml.document", "word");

        mMIMEtoKind.put("text/html", "text");

        mMIMEtoKind.put("application/java-archive", "doc");
        mMIMEtoKind.put("application/x-javascript", "doc");
        mMIMEtoKind.put("application/rtf", "doc");
        mMIMEtoKind.put("application/vnd.ms-works", "doc");
        mMIMEtoKind.put("image/x-photoshop", "doc");

        mMIMEtoKind.put("application/vnd.ms-excel", "excel");
        mMIMEtoKind.put("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet", "excel");

        mMIMEtoKind.put("application/vnd.openxmlformats-officedocument.presentationml.presentation", "ppt");
        mMIMEtoKind.put("application/vnd.ms-powerpoint", "ppt");

        mMIMEtoKind.put("application/x-gtar", "zip");
        mMIMEtoKind.put("application/x-gzip", "zip");
        mMIMEtoKind.put("application/x-rar-compressed", "zip");
        mMIMEtoKind.put("application/x-tar", "zip");
        mMIMEtoKind.put("application/x-compressed", "zip");
        mMIMEtoKind.put("application/zip", "zip");
        mMIMEtoKind.put("application/x-7z-compressed", "zip");
        mMIMEtoKind.put("application/rar", "zip");

        mMIMEtoKind.put("application/vnd.android.package-archive", "apk");
        // Runs after all puts, so each MIME lands in exactly one kind list; for example,
        // "text/plain" and "text/html" both end up under "text".
        for (String mime : mMIMEtoKind.keySet()) {
            String key = mMIMEtoKind.get(mime);
            if (!kindToMMIME.containsKey(key)) {
                kindToMMIME.put(key, new ArrayList<>());
            }
            kindToMMIME.get(key).add(mime);
        }
    }

    /**
     * Any MIME not in the table, including null, gives "other", the same label that octet-stream
     * maps to.
     */
    public String getFileType(String MIME) {
        if (mMIMEtoKind.containsKey(MIME)) {
            return mMIMEtoKind.get(MIME);
        } else {
            return "other";
        }
    }

    /**
     * Returns the shared internal list itself, so callers must not modify it. An unknown kind
     * gives null rather than an empty list.
     */
    public List<String> getMimeTypes(String key) {
        if (kindToMMIME.containsKey(key)) {
            return kindToMMIME.get(key);
        } else {
            return null;
        }
    }

    public String getFileTypeFromUrl(String path) {
        String mime = getMimeTypeFromUrl(path);
        if (mMIMEtoKind.containsKey(mime)) {
            return mMIMEtoKind.get(mime);
        } else {
            return "other";
        }
    }

    /**
     * Android's MimeTypeMap is tried first and the Mimetype table only as a fallback. When both
     * miss, the literal "other" is returned instead of a MIME type, and getFileType then maps that
     * to "other" too.
     */
    public String getMimeTypeFromUrl(String path) {
        String extension = FileUtil.getFileExtension(path).toLowerCase();
        String mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
        if (TextUtils.isEmpty(mimeType)) {
            mimeType = Mimetype.getInstance().GetMimeType(extension);
        }
        if (TextUtils.isEmpty(mimeType)) {
            return "other";
        } else {
            return mimeType;
        }
    }

    /**
     * Only the image, audio and video kinds pass. "application/ogg" returns "audio" because its
     * table entry is audio, while "application/pdf" returns null.
     */
    public String getFileTypeMedia(String MIME) {
        if (mMIMEtoKind.containsKey(MIME)) {
            String type = mMIMEtoKind.get(MIME);
            if (type.equals("image") || type.equals("audio") || type.equals("video")) {
                return type;
            }
        }
        return null;
    }

    public List<String> getSearchMimeTypes(String kind) {
        // kind must be non-null, since switching on a null String throws NullPointerException.
        // "book" and "document" get new merged lists; any other kind returns the shared list or
        // null.
        switch (kind) {
            case "book":
                return getBook();
            case "document":
                return getDocuments();
        }
        if (kindToMMIME.containsKey(kind)) {
            return kindToMMIME.get(kind);
        } else {
            return null;
        }
    }

    /**
     * Merges the doc, excel, pdf, book and text groups, in that order, into a fresh list each
     * call. The word and ppt kinds are not included.
     */
    public List<String> getDocuments() {
        List<String> docuemnts = new ArrayList<>();
        List<String> keys = new ArrayList<>();
        keys.add("doc");
        keys.add("excel");
        keys.add("pdf");
        keys.add("book");
        keys.add("text");
        for (String key : keys) {
            if (kindToMMIME.containsKey(key)) {
                docuemnts.addAll(kindToMMIME.get(key));
            }
        }
        return docuemnts;
    }


    /**
     * Returns a fresh list with the epub MIME first and then pdf: ["application/epub+zip",
     * "application/pdf"].
     */
    public List<String> getBook() {
        List<String> book = new ArrayList<>();
        if (kindToMMIME.containsKey("book")) {
            book.addAll(kindToMMIME.get("book"));
        }
        if (kindToMMIME.containsKey("pdf")) {
            book.addAll(kindToMMIME.get("pdf"));
        }
        return book;
    }
}
