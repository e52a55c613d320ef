package welbezo.bean;

/**
 * A stored session together with the file it was read from. The path is not uploaded.
 */
public class RecordPath extends RecordData {
    private transient String savePath;

    public String getSavePath() {
        return savePath;
    }

    public void setSavePath(String savePath) {
        this.savePath = savePath;
    }
}
