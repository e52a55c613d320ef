package com.zenrivio.anytrans.eventbus;

/**
 * The folder chosen as the copy target.
 */
public class CopyFileMessage {
    private String folderId;

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }
}
