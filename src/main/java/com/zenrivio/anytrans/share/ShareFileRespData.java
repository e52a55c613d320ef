package com.zenrivio.anytrans.share;

/**
 * Reply of the file upload to the share server. id is the file id a share is created for.
 */
public class ShareFileRespData {
    private String id;

    public String getId() {
        return id;
    }
}
