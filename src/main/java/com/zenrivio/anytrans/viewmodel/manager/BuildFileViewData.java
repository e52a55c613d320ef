/*
 * Reads a path from disk into a FileMetaViewData and returns null when nothing exists there. The
 * parent and absolute paths serve as ids, and lastModified is used as the create time. Only
 * non-folders get a thumbnail URL, built from the path plus a ?filetype= query naming the type
 * derived from the MIME type.
 */
package com.zenrivio.anytrans.viewmodel.manager;

import com.zenrivio.anytrans.model.file.FileClassification;
import com.zenrivio.serverlib.model.Mimetype;

import java.io.File;

public class BuildFileViewData {
    public FileMetaViewData getFileViewData(String filePath) {
        File file = new File(filePath);
        if (file.exists()) {
            FileMetaViewData fileMeta = new FileMetaViewData();
            fileMeta.setParentId(file.getParent());
            fileMeta.setFileId(file.getAbsolutePath());
            fileMeta.setName(file.getName());
            fileMeta.setSize(file.length());
            String mimeType = Mimetype.getInstance().GetMimeType(filePath);
            fileMeta.setMimeType(mimeType);
            fileMeta.setCreateTime(file.lastModified());
            if (file.isDirectory()) {
                fileMeta.setFolder(true);
            } else { // 非文件夹则设置缩略图地址
                fileMeta.setThumbnailUrl(filePath + "?filetype=" + FileClassification.getInstance().getFileType(mimeType));
            }
            return fileMeta;
        }
        return null;
    }
}
