/*
 * Holds an account's dsid, locale, country code, aDsID, apple id and a locked flag;
 * iCloudDriveLoginRespData carries one in its dsInfo field.
 */
package misavik.bean.iclouddrive;

public class DsInfo {
    private String dsid;
    private String locale;
    private String countryCode;
    private String aDsID;
    /**
     * Defaults to false until set and is read through isLocked.
     */
    private boolean locked;
    private String appleId;

    public String getDsid() {
        return dsid;
    }

    public void setDsid(String dsid) {
        this.dsid = dsid;
    }

    public String getLocale() {
        return locale;
    }

    public void setLocale(String locale) {
        this.locale = locale;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    /**
     * The accessors keep the field's lowercase leading letter, as getaDsID and setaDsID.
     */
    public String getaDsID() {
        return aDsID;
    }

    public void setaDsID(String aDsID) {
        this.aDsID = aDsID;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public String getAppleId() {
        return appleId;
    }

    public void setAppleId(String appleId) {
        this.appleId = appleId;
    }
}
