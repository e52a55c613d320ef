package misavik.bean.googledrive;

/**
 * Permission body: role such as "reader", type such as "anyone".
 */
public class GoogleShareLinkData {
    private String role;
    private String type;

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
