package welbezo.bean;

/**
 * Body of the register, oauth2, e-mail and password requests. Unset fields are left out of the JSON.
 */
public class RegisterReqData {
    private String email;
    private String password;
    private String password_confirmation;
    private String password_old;
    private String product;
    private String service;
    private String token;

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getPassword_confirmation() {
        return password_confirmation;
    }

    public void setPassword_confirmation(String password_confirmation) {
        this.password_confirmation = password_confirmation;
    }

    public void setPassword_old(String password_old) {
        this.password_old = password_old;
    }

    public void setProduct(String product) {
        this.product = product;
    }

    public void setService(String service) {
        this.service = service;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
