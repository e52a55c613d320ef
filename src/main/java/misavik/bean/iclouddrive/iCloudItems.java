package misavik.bean.iclouddrive;

/**
 * Holds a drivewsid string and two flags, partialData and includeHierarchy. Both flags default to
 * false, so an object built without their setters reports false from isPartialData and
 * isIncludeHierarchy. The id is stored as given, and its prefix is never checked.
 */
public class iCloudItems {
    private String drivewsid;//"FOLDER::com.apple.CloudDocs::6A507282-32F9-4AAF-9915-9FD1CD01C74B",
    private boolean partialData;//false,
    private boolean includeHierarchy;//false

    public void setDrivewsid(String drivewsid) {
        this.drivewsid = drivewsid;
    }

    public String getDrivewsid() {
        return drivewsid;
    }

    public boolean isIncludeHierarchy() {
        return includeHierarchy;
    }

    public void setIncludeHierarchy(boolean includeHierarchy) {
        this.includeHierarchy = includeHierarchy;
    }

    public boolean isPartialData() {
        return partialData;
    }

    public void setPartialData(boolean partialData) {
        this.partialData = partialData;
    }
}
