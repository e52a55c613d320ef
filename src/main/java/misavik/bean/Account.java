package misavik.bean;

/**
 * Apple ID sign-in data; securityCode is the two-factor code once the user has typed it.
 */
public class Account {
    private String email;
    private String password;
    private String securityCode;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getSecurityCode() {
        return securityCode;
    }

    public void setSecurityCode(String securityCode) {
        this.securityCode = securityCode;
    }
}
