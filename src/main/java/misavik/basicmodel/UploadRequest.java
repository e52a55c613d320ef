package misavik.basicmodel;

/**
 * One local file to upload: source is its path, name the name it gets in the cloud and target
 * the id of the cloud folder. Travels as JSON inside an UploadJob.
 */
public class UploadRequest {
    private String source;
    private String name;
    private String target;
    private long size;
    /**
     * Total bytes for the progress report of the uploads that read it.
     */
    private long fileSize;
    private int chunkSize;
    private String taskId;
    /**
     * Cloud tag, set by uploaders whose chunk requests differ per cloud.
     */
    private String cloudType;

    public String getSource() {
        return source;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTarget() {
        return target;
    }

    public void setTarget(String target) {
        this.target = target;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public String getCloudType() {
        return cloudType;
    }

    public void setCloudType(String cloudType) {
        this.cloudType = cloudType;
    }
}
