package misavik.bean.iclouddrive;

import java.util.List;

/**
 * Sign-in request body.
 */
public class iCloudDriveLoginReqData {
    private String accountName;
    private String password;
    private boolean rememberMe;
    private List<String> trustTokens;

    public String getAccountName() {
        return accountName;
    }

    public void setAccountName(String accountName) {
        this.accountName = accountName;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public boolean isRememberMe() {
        return rememberMe;
    }

    public void setRememberMe(boolean rememberMe) {
        this.rememberMe = rememberMe;
    }

    public List<String> getTrustTokens() {
        return trustTokens;
    }

    public void setTrustTokens(List<String> trustTokens) {
        this.trustTokens = trustTokens;
    }
}
