package com.zenrivio.protocol;

/**
 * An installed app as listed to the client. url is the apk source path, downloadUrl and thumbnailUrl
 * are the server links for it, flage holds the ApplicationInfo system flag bits.
 */
public class AppMetaData {
    private int id;
    private String name;
    private String packageName;
    private int versionCod;
    private String versionName;
    private long size;
    private String url;
    private String downloadUrl;
    private String thumbnailUrl;
    private int flage;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public int getVersionCod() {
        return versionCod;
    }

    public void setVersionCod(int versionCod) {
        this.versionCod = versionCod;
    }

    public String getVersionName() {
        return versionName;
    }

    public void setVersionName(String versionName) {
        this.versionName = versionName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public int getFlage() {
        return flage;
    }

    public void setFlage(int flage) {
        this.flage = flage;
    }
}
