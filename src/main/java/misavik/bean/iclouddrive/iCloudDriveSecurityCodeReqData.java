package misavik.bean.iclouddrive;

/**
 * Wraps one SecurityCode object in the securityCode field, null until set; nothing here checks the
 * code.
 */
public class iCloudDriveSecurityCodeReqData {
    /**
     * {"securityCode":{"code":"<code>"}}
     */
    private SecurityCode securityCode;

    public void setSecurityCode(SecurityCode securityCode) {
        this.securityCode = securityCode;
    }

    public SecurityCode getSecurityCode() {
        return securityCode;
    }

}
