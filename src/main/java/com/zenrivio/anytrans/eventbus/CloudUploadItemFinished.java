package com.zenrivio.anytrans.eventbus;

/**
 * A file finished uploading: the cloud it went to, the folder it went into and its new file id.
 */
public class CloudUploadItemFinished {
    private String cloudTag;
    private String parentId;
    private String fileId;

    public void setCloudTag(String cloudTag) {
        this.cloudTag = cloudTag;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }
}
