package com.zenrivio.anytrans.util;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.StrictMode;
import android.text.TextUtils;

import com.zenrivio.anytrans.googlefirebase.FirebaseClient;
import com.zenrivio.anytrans.model.file.FileClassification;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;

import java.io.File;
import java.util.Locale;

public class DefaultOpenFile {
    private Context mContext;

    private static final String DATA_TYPE_APK = "application/vnd.android.package-archive";
    private static final String DATA_TYPE_PPT = "application/vnd.ms-powerpoint";
    private static final String DATA_TYPE_TXT = "text/plain";
    private static final String DATA_TYPE_EXCEL = "application/vnd.ms-excel";
    private static final String DATA_TYPE_WORD = "application/msword";
    private static final String DATA_TYPE_CHM = "application/x-chm";
    private static final String DATA_TYPE_IMAGE = "image/*";
    private static final String DATA_TYPE_VIDEO = "video/*";
    private static final String DATA_TYPE_AUDIO = "audio/*";
    private static final String DATA_TYPE_PDF = "application/pdf";
    private static final String DATA_TYPE_HTML = "text/html";
    private static final String DATA_TYPE_ALL = "*/*";
    private static final String TAG = DefaultOpenFile.class.getName();

    public DefaultOpenFile(Context context) {
        this.mContext = context;
    }

    public void OpenFile(Uri uri, File file) {
        // The extension is everything after the last dot, lowercased. A name without a dot yields
        // the whole name, because lastIndexOf returns -1 and the substring then starts at 0.
        // Example: Photo.JPG becomes jpg.
        String extension = file.getName().substring(file.getName().lastIndexOf(".") + 1, file.getName().length()).toLowerCase(Locale.getDefault());
        Intent intent = new Intent();
        intent.setAction(Intent.ACTION_VIEW);
        if (extension.equals("m4a") || extension.equals("mp3") || extension.equals("mid") || extension.equals("xmf") || extension.equals("ogg") || extension.equals("wav")) {
            intent.setDataAndType(uri, DATA_TYPE_AUDIO);
        } else if (extension.equals("3gp") || extension.equals("mp4")) {
            // The video branch builds its uri from the file itself instead of using the uri
            // argument.
            intent.setDataAndType(Uri.fromFile(file), DATA_TYPE_VIDEO);
        } else if (extension.equals("jpg") || extension.equals("gif") || extension.equals("png") || extension.equals("jpeg") || extension.equals("bmp")) {
            intent.setDataAndType(uri, DATA_TYPE_IMAGE);
        } else if (extension.equals("apk")) {
            intent.setDataAndType(uri, DATA_TYPE_APK);
        } else if (extension.equals("html") || extension.equals("htm")) {
            intent.setDataAndType(uri, DATA_TYPE_HTML);
        } else if (extension.equals("ppt")) {
            intent.setDataAndType(uri, DATA_TYPE_PPT);
        } else if (extension.equals("xls")) {
            intent.setDataAndType(uri, DATA_TYPE_EXCEL);
        } else if (extension.equals("doc")) {
            intent.setDataAndType(uri, DATA_TYPE_WORD);
        } else if (extension.equals("pdf")) {
            intent.setDataAndType(uri, DATA_TYPE_PDF);
        } else if (extension.equals("chm")) {
            intent.setDataAndType(uri, DATA_TYPE_CHM);
        } else if (extension.equals("txt")) {
            intent.setDataAndType(uri, DATA_TYPE_TXT);
        } else {
            intent.setDataAndType(uri, DATA_TYPE_ALL);
        }
        // Unlike the typed branch of OpenFile(String, String), this intent carries no flags.
        mContext.startActivity(intent);
    }


    private Uri getUri(String type, File file) {
        Uri uri = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            // relax the VM policy so that file:// uris can be passed to other apps
            StrictMode.VmPolicy vmPolicy = new StrictMode.VmPolicy.Builder().build();
            StrictMode.setVmPolicy(vmPolicy);
            uri = Uri.fromFile(file);
        } else {
            uri = Uri.fromFile(file);
        }
        return uri;
    }

    public void OpenFile(String path, String type) {
        File file = new File(path);
        if (!(file.exists())) {
            return;
        }

        // The category comes from FileClassification for the given type. Only the listed document
        // categories send the preview event, and a null or empty category skips it.
        String fileTypeCategory = FileClassification.getInstance().getFileTypeMedia(type);

        if (!TextUtils.isEmpty(fileTypeCategory)) {
            switch (fileTypeCategory) {
                case "doc":
                case "pdf":
                case "ppt":
                case "book":
                case "text":
                case "word":
                case "excel":
                    FirebaseClient.send("preview_document_preview", new String[]{"scene", "content_type"}, new String[]{"local", "Document"});
                    break;
                default:
                    break;
            }
        }

        try {
            Uri uri = getUri(type, file);
            // An empty type or the wildcard lets OpenFile(Uri, File) choose a type from the
            // extension. Any other type is passed through as given, with FLAG_ACTIVITY_NEW_TASK
            // and a read grant on the uri.
            if (TextUtils.isEmpty(type) || type.equals("*/*")) {
                OpenFile(uri, file);
            } else {
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.setDataAndType(uri, type);
                mContext.startActivity(intent);
            }


        } catch (Exception ex) {
            // Failures, such as no installed app handling the intent, are only logged, so the
            // caller gets no signal.
            LogMessagerUtil.logDebug(TAG, "default open file ex:" + ex.getMessage());
        }
    }

}
