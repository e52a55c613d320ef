package welbezo.bean;

/**
 * Body of the login and oauth1 requests. ownToken is the app's own session token; it goes
 * into the Authorization header, never into the JSON.
 */
public class LoginReqData {
    private String email;
    private String password;
    private String product;
    private String service;
    private String token;
    private transient String ownToken;

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public String getService() {
        return service;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getOwnToken() {
        return ownToken;
    }

    public void setOwnToken(String ownToken) {
        this.ownToken = ownToken;
    }
}
