package misavik.bean.iclouddrive;

/**
 * Holds three strings, a drivewsid, a docwsid and an etag, each null until set. The samples show
 * the docwsid text inside the drivewsid, but nothing here derives one from the other.
 */
public class iCloudDriveFileID {
    private String drivewsid;//"FILE::com.apple.CloudDocs::F4A9DB6A-872E-4AE0-9B2E-EDC006A612D3::12",
    private String docwsid;//"F4A9DB6A-872E-4AE0-9B2E-EDC006A612D3",
    private String etag;//12

    public void setDocwsid(String docwsid) {
        this.docwsid = docwsid;
    }

    public String getDocwsid() {
        return docwsid;
    }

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
