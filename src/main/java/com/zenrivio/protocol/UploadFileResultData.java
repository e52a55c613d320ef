package com.zenrivio.protocol;

/**
 * Result of an upload to the secondary SD card: the url of the saved file, and whether the
 * storage permission was available and the copy went through (true until the card's tree turns
 * out not to be granted or the copy fails).
 */
public class UploadFileResultData {
    private String url;
    private boolean permission = true;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isPermission() {
        return permission;
    }

    public void setPermission(boolean permission) {
        this.permission = permission;
    }
}
