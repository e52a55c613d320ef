package com.zenrivio.anytrans.model.version;

/**
 * Reply of the version check when a newer version exists: its version name, what it changes, and
 * where to get it.
 */
public class NewVersionModel {
    private String version;
    private String content;
    private String url;

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
