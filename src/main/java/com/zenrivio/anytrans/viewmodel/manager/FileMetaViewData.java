package com.zenrivio.anytrans.viewmodel.manager;

import com.zenrivio.anytrans.viewmodel.common.BaseSortViewData;

/**
 * One file or folder in a file list, local or in a cloud drive. fileId is the path for local files.
 */
public class FileMetaViewData extends BaseSortViewData {
    private String fileId;
    private String parentId;
    private boolean folder;
    private String thumbnailUrl;
    private String mimeType;
    private boolean select;
    private boolean insertFolder;
    private boolean openPreviewAnim;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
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

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getMimeType() {
        return mimeType;
    }

    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isInsertFolder() {
        return insertFolder;
    }

    public void setInsertFolder(boolean insertFolder) {
        this.insertFolder = insertFolder;
    }

    public boolean isOpenPreviewAnim() {
        return openPreviewAnim;
    }

    public void setOpenPreviewAnim(boolean openPreviewAnim) {
        this.openPreviewAnim = openPreviewAnim;
    }
}
