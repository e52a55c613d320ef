package com.zenrivio.protocol;

/**
 * A file or folder, on the phone or in a cloud drive. fileId is the path on the phone or the
 * drive's own id, parentId the id of the folder holding it. For apk files packageName and version
 * are filled in from the archive.
 */
public class FileMetaData {
    private String fileId;
    private String fileName;
    private String parentId;
    private boolean folder;
    private long size;
    private long createTime;
    private String mime;
    private String mimeType;
    private String url;
    private String downloadUrl;
    private String thumbnailUrl;
    private boolean exist;
    private String packageName;
    private String version;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public boolean isFolder() {
        return folder;
    }

    public void setFolder(boolean folder) {
        this.folder = folder;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public void setMime(String mime) {
        this.mime = mime;
        this.mimeType = mime;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public void setExist(boolean exist) {
        this.exist = exist;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public void setVersion(String version) {
        this.version = version;
    }
}
