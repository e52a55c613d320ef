package com.zenrivio.protocol.request.file;

public class FileDeleteItemRequestData {
    private String fileId;

    public String getFileId() {
        return fileId;
    }
}
