/*
 * Link settings sent inside the Dropbox request, with field names as JSON keys. Gson skips null
 * fields by default, so an untouched instance serializes as an empty object.
 */
package misavik.bean.dropbox;

public class ShareLinkSetting {

    private String requested_visibility;
    private String link_password;
    private String expires;

    public String getRequested_visibility() {
        return requested_visibility;
    }

    public void setRequested_visibility(String requested_visibility) {
        this.requested_visibility = requested_visibility;
    }

    public String getLink_password() {
        return link_password;
    }

    public void setLink_password(String link_password) {
        this.link_password = link_password;
    }

    public String getExpires() {
        return expires;
    }

    public void setExpires(String expires) {
        this.expires = expires;
    }

}
