/*
 * Builds a FileMetaData record for a filesystem path, covering name, size, time, MIME, kind,
 * download link and, for media, a thumbnail link. The one-argument form derives the MIME from the
 * extension through FileClassification and uses the modification time. The three-argument form
 * takes both values from the caller. A missing or zero-length path yields null after FileUtil.sync
 * is called on it.
 */
package com.zenrivio.anytrans.model.file;

import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.anytrans.util.UrlUtil;
import com.zenrivio.protocol.FileMetaData;

import java.io.File;

public class BuildFileMeta {

    /**
     * If the extension lookup yields "image/jpeg", the kind and media type both become "image", so
     * the thumbnail URL is the encoded path plus "?filetype=image". An unrecognised extension
     * gives MIME "other", kind "other" and no thumbnail.
     */
    public FileMetaData getFileMetaData(String path) {
        File file = new File(path);
        FileMetaData data = null;
        // Zero-length files are treated like missing ones, so callers must handle null. A
        // directory reaches the folder branch only when File.length() reports a non-zero value for
        // it.
        if (file.exists() && file.length() > 0L) {
            data = new FileMetaData();
            data.setParentId(file.getParent());
            data.setFileId(file.getAbsolutePath());
            //文件名
            data.setFileName(file.getName());
            //文件大小
            data.setSize(file.length());
            // mime
            String mime = FileClassification.getInstance().getMimeTypeFromUrl(path);
            data.setMime(mime);
            //创建时间
            data.setCreateTime(file.lastModified());
            // file kind
            data.setMimeType(FileClassification.getInstance().getFileType(mime));
            //下载url
            data.setDownloadUrl(UrlUtil.urlEncode(file.getAbsolutePath()) + "?category=download");
            if (file.isDirectory()) {
                data.setFolder(true);
            } else {
                String mediaType = FileClassification.getInstance().getFileTypeMedia(mime);
                if (mediaType != null) {// 是图片或视频或音频
                    // Encodes the path as passed in, while the download URL encodes the absolute
                    // path, so a relative input gives different paths in the two URLs.
                    data.setThumbnailUrl(UrlUtil.urlEncode(path) + "?filetype=" + mediaType);
                }
            }
        } else {
            FileUtil.sync(path);
        }
        return data;
    }

    /**
     * The caller's mime alone decides the kind and thumbnail, and the extension is not consulted.
     */
    public FileMetaData getFileMetaData(String path, String mime, long time) {
        File file = new File(path);
        FileMetaData data = null;
        if (file.exists() && file.length() > 0L) {
            data = new FileMetaData();
            data.setParentId(file.getParent());
            data.setFileId(file.getAbsolutePath());
            //文件名
            data.setFileName(file.getName());
            //文件大小
            data.setSize(file.length());
            //创建时间
            data.setCreateTime(time);
            // mime
            data.setMime(mime);
            // file kind
            data.setMimeType(FileClassification.getInstance().getFileType(mime));
            //下载url
            data.setDownloadUrl(UrlUtil.urlEncode(file.getAbsolutePath()) + "?category=download");
            if (file.isDirectory()) {
                data.setFolder(true);
            } else {
                String mediaType = FileClassification.getInstance().getFileTypeMedia(mime);
                if (mediaType != null) {// 是图片或视频或音频
                    data.setThumbnailUrl(UrlUtil.urlEncode(path) + "?filetype=" + mediaType);
                }
            }
        } else {
            FileUtil.sync(path);
        }
        return data;
    }
}
