/*
 * Pairs a path string with the id of the document it starts from; SynciCloudDriveReqData carries
 * one in its path field. Both values are stored as given, and nothing here joins, splits or
 * normalizes the path.
 */
package misavik.bean.iclouddrive;

public class Path {
    /**
     * "path": {
     * "path": "/Movie/szwxv_Driver(2).pdf",
     * "starting_document_id": "FOLDER::com.apple.CloudDocs::6A507282-32F9-4AAF-9915-9FD1CD01C74B"
     * }
     */
    private String path;
    private String starting_document_id;

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public void setStarting_document_id(String starting_document_id) {
        this.starting_document_id = starting_document_id;
    }

    public String getStarting_document_id() {
        return starting_document_id;
    }

}
