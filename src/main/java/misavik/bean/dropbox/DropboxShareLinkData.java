/*
 * Request body for creating a Dropbox shared link; Gson uses field names as JSON keys, so settings
 * becomes the settings key.
 */
package misavik.bean.dropbox;

public class DropboxShareLinkData {

    private String path;
    private ShareLinkSetting settings;

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public ShareLinkSetting getSetting() {
        return settings;
    }

    public void setSetting(ShareLinkSetting settings) {
        this.settings = settings;
    }
}
