package com.zenrivio.anytrans.share;

/**
 * Asks the share server for an upload address for a file with this name and SHA-1 hash.
 */
public class SchoolShareFileUploadUrlReqData {
    private String name;
    private String hash;

    public void setName(String name) {
        this.name = name;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }
}
