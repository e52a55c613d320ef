/*
 * Carries one download URI string, null until set; EventBusSendMsg posts it sticky.
 */
package com.zenrivio.anytrans.eventbus;

/**
 * @description: 收到分享Anytrans 应用的请求
 */
public class ShareAnytrans {
    private String downloadUri;

    public String getDownloadUri() {
        return downloadUri;
    }

    public void setDownloadUri(String downloadUri) {
        this.downloadUri = downloadUri;
    }

}
