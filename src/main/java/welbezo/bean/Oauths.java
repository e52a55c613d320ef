package welbezo.bean;

/**
 * A third-party account bound to the user, e.g. service "google".
 */
public class Oauths {
    private String service;
    private String oauth_id;

    public String getService() {
        return service;
    }

    public String getOauth_id() {
        return oauth_id;
    }

}
