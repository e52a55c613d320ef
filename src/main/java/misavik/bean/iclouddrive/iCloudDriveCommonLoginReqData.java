package misavik.bean.iclouddrive;

/**
 * Holds an auth token string and an extended_login flag. The flag defaults to false until set and
 * is read through isExtended_login.
 */
public class iCloudDriveCommonLoginReqData {
    /**
     * {"dsWebAuthToken":"<dsWebAuthToken>","extended_login":false}
     */
    private String dsWebAuthToken;
    private boolean extended_login;//false

    public String getDsWebAuthToken() {
        return dsWebAuthToken;
    }

    public void setDsWebAuthToken(String dsWebAuthToken) {
        this.dsWebAuthToken = dsWebAuthToken;
    }

    public boolean isExtended_login() {
        return extended_login;
    }

    public void setExtended_login(boolean extended_login) {
        this.extended_login = extended_login;
    }
}
