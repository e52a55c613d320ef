package misavik.bean.iclouddrive;

/**
 * Where the content of a document can be fetched.
 */
public class Data_token {
    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
