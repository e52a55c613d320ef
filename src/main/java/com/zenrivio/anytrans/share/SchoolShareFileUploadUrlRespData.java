package com.zenrivio.anytrans.share;

/**
 * Reply with the address the file body is PUT to.
 */
public class SchoolShareFileUploadUrlRespData {
    private String upload_url;

    public String getUpload_url() {
        return upload_url;
    }
}
