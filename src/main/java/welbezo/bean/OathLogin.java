package welbezo.bean;

/**
 * Body of the oauth1 bind and the oauth unbind requests.
 */
public class OathLogin {
    private String service;
    private String token;
    private String oauth_id;

    public void setService(String service) {
        this.service = service;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setOauth_id(String oauth_id) {
        this.oauth_id = oauth_id;
    }
}
