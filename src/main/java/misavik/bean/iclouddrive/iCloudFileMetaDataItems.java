package misavik.bean.iclouddrive;

/**
 * A folder item. A file name comes split into name and extension; type is "FOLDER" or "FILE".
 */
public class iCloudFileMetaDataItems {
    private String drivewsid;
    private String docwsid;
    private String etag;
    private String name;
    private String extension;
    private long size;
    private String type;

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getExtension() {
        return extension;
    }

    public void setExtension(String extension) {
        this.extension = extension;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}
