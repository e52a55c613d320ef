package misavik.bean.iclouddrive;

/**
 * Holds the state of one drive entry: identifiers, name, type, size, times, flags, error text and
 * status, plus an optional Data block. The nested File_flags, Status and Data objects are kept by
 * reference and start null, while scalar fields start at false or 0. Boolean getters use the get
 * prefix, as in getDeleted and getHasChainedParent, rather than is. No method checks or derives
 * anything: every setter stores its argument as given and every getter returns the stored value.
 */
public class Document {
    /**
     *     "document_id": "7ff447a5-7935-5749-ae98-7bc1429a7af4",
     *     "parent_id": "FOLDER::com.apple.CloudDocs::6A507282-32F9-4AAF-9915-9FD1CD01C74B",
     *     "name": "222",
     *     "type": "FOLDER",
     *     "deleted": false,
     *     "mtime": 1592212116000,
     *     "etag": "1y",
     *     "last_editor_name": "<last_editor_name>",
     *     "size": 0,
     *     "btime": 1592212116000,
     *     "file_flags": {
     *       "is_writable": true,
     *       "is_executable": true,
     *       "is_hidden": false
     *     },
     *     "shareCount": 0,
     *     "shareAliasCount": 0,
     *     "directChildrenCount": 0
     */
    private String document_id;//7ff447a5-7935-5749-ae98-7bc1429a7af4
    /**
     * Links the entry to a containing item by id; this class never resolves or checks it.
     */
    private String parent_id;//FOLDER::com.apple.CloudDocs::6A507282-32F9-4AAF-9915-9FD1CD01C74B
    private String name;//222
    private String type;// FOLDER  FILE
    /**
     * Kept as plain text beside status; no method here reads either one to decide anything.
     */
    private String error;//{"error":"No document at path \"/\" in Cloud Document drive."}
    private boolean deleted;//false
    /**
     * mtime and btime are longs, because a value such as 1592212116000 is above the int maximum of
     * 2147483647 and would not fit; both read 0 until set.
     */
    private long mtime;//1592212116000,
    private String etag;//1y  document_id::1y
    private String last_editor_name;
    private long size;//0,
    private long btime;//1592212116000,
    /**
     * Stored as given and null unless set; nothing here builds it from name or parent_id.
     */
    private String restorePath;
    /**
     * Nested object, null until set; once created, its three booleans default to false.
     */
    private File_flags file_flags;//{
    //       "is_writable": true,
    //       "is_executable": true,
    //       "is_hidden": false
    //}
    private Status status;
    /**
     * These four flags default to false, so an unset flag reads the same as an explicit false.
     */
    private boolean hasChainedParent;
    private boolean appDocumentsFolder;
    private boolean appDataFolder;
    private boolean iWorkDocument;
    /**
     * Same Data type that SynciCloudDriveReqData carries, so one block can be shared between them
     * by reference.
     */
    private Data data;

    public void setStatus(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }

    public void setDocument_id(String document_id) {
        this.document_id = document_id;
    }

    public String getDocument_id() {
        return document_id;
    }

    public void setEtag(String etag) {
        this.etag = etag;
    }

    public String getEtag() {
        return etag;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public String getParent_id() {
        return parent_id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getType() {
        return type;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    public boolean getDeleted() {
        return deleted;
    }

    public void setMtime(long mtime) {
        this.mtime = mtime;
    }

    public long getMtime() {
        return mtime;
    }

    public void setLast_editor_name(String last_editor_name) {
        this.last_editor_name = last_editor_name;
    }

    public String getLast_editor_name() {
        return last_editor_name;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public Data getData() {
        return data;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    public void setBtime(long btime) {
        this.btime = btime;
    }

    public long getBtime() {
        return btime;
    }

    public void setFile_flags(File_flags file_flags) {
        this.file_flags = file_flags;
    }

    public File_flags getFile_flags() {
        return file_flags;
    }

    public void setError(String error) {
        this.error = error;
    }

    public String getError() {
        return error;
    }

    public void setRestorePath(String restorePath) {
        this.restorePath = restorePath;
    }

    public String getRestorePath() {
        return restorePath;
    }

    public void setHasChainedParent(boolean hasChainedParent) {
        this.hasChainedParent = hasChainedParent;
    }

    public boolean getHasChainedParent() {
        return hasChainedParent;
    }

    public void setAppDocumentsFolder(boolean appDocumentsFolder) {
        this.appDocumentsFolder = appDocumentsFolder;
    }

    public boolean getAppDocumentsFolder() {
        return appDocumentsFolder;
    }

    public void setAppDataFolder(boolean appDataFolder) {
        this.appDataFolder = appDataFolder;
    }

    public boolean getAppDataFolder() {
        return appDataFolder;
    }

    /**
     * The accessors use the IWorkDocument spelling while the field is iWorkDocument; code that
     * calls them by name depends on this exact form.
     */
    public void setIWorkDocument(boolean iWorkDocument) {
        this.iWorkDocument = iWorkDocument;
    }

    public boolean getIWorkDocument() {
        return iWorkDocument;
    }
}
