package misavik.bean.dropbox;

public class ShareLinkMetadata {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
