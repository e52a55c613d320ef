package misavik.iclouddrive;

/**
 * State of one sign-in: the HTTP code of the last step and the session values the next step must echo.
 */
public class iCloudLoginData {
    private int code;
    private String appleSessionId;
    private String scuritySCNT;
    private String token;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getAppleSessionId() {
        return appleSessionId;
    }

    public void setAppleSessionId(String appleSessionId) {
        this.appleSessionId = appleSessionId;
    }

    public String getScuritySCNT() {
        return scuritySCNT;
    }

    public void setScuritySCNT(String scuritySCNT) {
        this.scuritySCNT = scuritySCNT;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }
}
