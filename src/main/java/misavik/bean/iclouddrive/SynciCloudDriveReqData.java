package misavik.bean.iclouddrive;

/**
 * Gathers the parts of one request: a Path, a command string, an allow_conflict integer, a Data
 * block, a document id, an mtime and File_flags. Nested objects are kept by reference, so a Data
 * or File_flags taken from a Document is shared, not copied.
 */
public class SynciCloudDriveReqData {
    private Path path;
    private String command;
    /**
     * An int rather than a boolean; it stays 0 until set, and no range is checked.
     */
    private int allow_conflict;
    private Data data;
    private String document_id;
    /**
     * A long, 0 until set, so a millisecond-sized value fits.
     */
    private long mtime;
    private File_flags file_flags;

    public void setAllow_conflict(int allow_conflict) {
        this.allow_conflict = allow_conflict;
    }

    public int getAllow_conflict() {
        return allow_conflict;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public String getCommand() {
        return command;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public Data getData() {
        return data;
    }

    public void setDocument_id(String document_id) {
        this.document_id = document_id;
    }

    public String getDocument_id() {
        return document_id;
    }

    public void setFile_flags(File_flags file_flags) {
        this.file_flags = file_flags;
    }

    public File_flags getFile_flags() {
        return file_flags;
    }

    public void setMtime(long mtime) {
        this.mtime = mtime;
    }

    public long getMtime() {
        return mtime;
    }

    public void setPath(Path path) {
        this.path = path;
    }

    public Path getPath() {
        return path;
    }

}
