package misavik.bean.pcloud;

import java.util.List;

/**
 * getthumblink reply; the link is https:// + hosts[0] + path.
 */
public class GetPcloudUrl {
    private String result;
    private List<String> hosts;
    private String path;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public List<String> getHosts() {
        return hosts;
    }

    public void setHosts(List<String> hosts) {
        this.hosts = hosts;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }
}
