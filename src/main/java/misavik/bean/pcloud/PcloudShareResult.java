package misavik.bean.pcloud;

public class PcloudShareResult {
    private int result;
    private String link;

    public int getResult() {
        return result;
    }

    public void setResult(int result) {
        this.result = result;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}
