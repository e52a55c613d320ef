/*
 * Plain holder for share settings: a url, a public flag, expiry in days, a password and a download
 * count. Each is stored as a String, so numbers and flags keep whatever text they were given.
 */
package com.zenrivio.anytrans.share;

public class ShareCloudItem {

    private String url;
    private String is_public;
    private String expired_days;
    private String password;
    private String download_times;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Despite the is prefix, this returns the String field, not a boolean.
     */
    public String isIs_public() {
        return is_public;
    }

    public void setIs_public(String is_public) {
        this.is_public = is_public;
    }

    public String getExpired_days() {
        return expired_days;
    }

    public void setExpired_days(String expired_days) {
        this.expired_days = expired_days;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getDownload_times() {
        return download_times;
    }

    public void setDownload_times(String download_times) {
        this.download_times = download_times;
    }
}
