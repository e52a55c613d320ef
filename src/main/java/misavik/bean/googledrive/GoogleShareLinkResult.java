package misavik.bean.googledrive;

public class GoogleShareLinkResult {
    private String webViewLink;

    public String getWebViewLink() {
        return webViewLink;
    }

    public void setWebViewLink(String webViewLink) {
        this.webViewLink = webViewLink;
    }
}
