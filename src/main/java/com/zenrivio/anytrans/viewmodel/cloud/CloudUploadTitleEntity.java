/*
 * Upload counterpart of CloudDownTitleEntity, holding a count, an UploadType of uploading or
 * uploaded, and an allStart flag. All three come from the constructor, and each has a plain getter
 * and setter, so an instance can be reused as the values change.
 */
package com.zenrivio.anytrans.viewmodel.cloud;

public class CloudUploadTitleEntity {
    private int uploadCount;
    private UploadType uploadType;
    private boolean allStart;
    public CloudUploadTitleEntity(int uploadCount, UploadType uploadType,boolean allStart) {
        this.uploadCount = uploadCount;
        this.uploadType = uploadType;
        this.allStart = allStart;
    }

    public int getUploadCount() {
        return uploadCount;
    }

    public void setUploadCount(int uploadCount) {
        this.uploadCount = uploadCount;
    }

    public UploadType getUploadType() {
        return uploadType;
    }

    public void setUploadType(UploadType uploadType) {
        this.uploadType = uploadType;
    }

    public boolean isAllStart() {
        return allStart;
    }

    public void setAllStart(boolean allStart) {
        this.allStart = allStart;
    }
}
