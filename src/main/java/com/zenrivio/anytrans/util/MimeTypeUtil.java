package com.zenrivio.anytrans.util;

import com.zenrivio.serverlib.model.Mimetype;

public class MimeTypeUtil {

    public static String getMimeType(String filePath) {
        String type;
        String extension = FileUtil.getFileExtension(filePath).toLowerCase();
        type = Mimetype.getInstance().GetMimeType(extension);
        if (type == null) {
            type = "*/*";
        }
        return type;
    }
}
