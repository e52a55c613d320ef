package misavik.bean;

/**
 * Token endpoint reply to a refresh_token grant. refresh_token is absent when the provider keeps the old one.
 */
public class RefreshTokenRespData {
    private String access_token;
    private String refresh_token;

    public String getAccess_token() {
        return access_token;
    }

    public void setAccess_token(String access_token) {
        this.access_token = access_token;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public void setRefresh_token(String refresh_token) {
        this.refresh_token = refresh_token;
    }
}
