package misavik.bean.onedrive;

public class OnedriveThumbnail {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
