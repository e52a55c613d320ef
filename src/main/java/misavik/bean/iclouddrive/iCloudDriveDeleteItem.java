package misavik.bean.iclouddrive;

/**
 * Pairs an id string with an etag string; iCloudDriveDeleteReqData holds a list of these, and both
 * values are stored as given.
 */
public class iCloudDriveDeleteItem {
    private String drivewsid;//"FOLDER::com.apple.CloudDocs::F4A9DB6A-872E-4AE0-9B2E-EDC006A612D3",
    private String etag;//1u

    public void setDrivewsid(String drivewsid) {
        this.drivewsid = drivewsid;
    }

    public String getDrivewsid() {
        return drivewsid;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getEtag() {
        return etag;
    }

}
