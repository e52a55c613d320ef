package misavik.bean.iclouddrive;

/**
 * A folder to create; clientId lets the reply be matched to the request.
 */
public class iCloudDriveFolder {
    private String name;
    private String clientId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getClientId() {
        return clientId;
    }

    public void setClientId(String clientId) {
        this.clientId = clientId;
    }
}
