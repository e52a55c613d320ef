package misavik.bean.iclouddrive;

/**
 * A created folder in the createFolders reply.
 */
public class iCloudDriveFile {
    private String drivewsid;
    private String docwsid;
    private String etag;

    public String getDrivewsid() {
        return drivewsid;
    }

    public void setDrivewsid(String drivewsid) {
        this.drivewsid = drivewsid;
    }

    public String getDocwsid() {
        return docwsid;
    }

    public void setDocwsid(String docwsid) {
        this.docwsid = docwsid;
    }

    public String getEtag() {
        return etag;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }
}
