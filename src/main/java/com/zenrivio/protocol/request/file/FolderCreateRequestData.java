package com.zenrivio.protocol.request.file;

public class FolderCreateRequestData {
    private String parentId;
    private String fileName;

    public String getParentId() {
        return parentId;
    }

    public String getFileName() {
        return fileName;
    }
}
