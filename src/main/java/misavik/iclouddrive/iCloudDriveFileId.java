/*
 * Holds the three values that identify an iCloud Drive item: drivews id, docws id and etag. The
 * other classes serialize it to JSON with Gson and pass that string around the app as the file id.
 */
package misavik.iclouddrive;

public class iCloudDriveFileId {

    private String docwsid;
    private String drivewsid;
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
