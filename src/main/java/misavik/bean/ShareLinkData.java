package misavik.bean;

/**
 * What a share-link request needs: the file, the access token and the link kind (role/type for Google Drive, type/scope for OneDrive).
 */
public class ShareLinkData {
    private String fileId;
    private String token;
    private String role;
    private String type;
    private String scope;

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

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

    public String getScope() {
        return scope;
    }

    public void setScope(String scope) {
        this.scope = scope;
    }
}
