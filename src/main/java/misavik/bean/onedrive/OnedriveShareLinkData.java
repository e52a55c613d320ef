package misavik.bean.onedrive;

/**
 * createLink body: type such as "view", scope such as "anonymous".
 */
public class OnedriveShareLinkData {
    private String type;
    private String scope;

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
