package misavik.basicmodel;

import com.zenrivio.protocol.FileMetaData;

/**
 * Result of a cloud operation: on success the affected item, otherwise the server's reply body.
 */
public class CloudRespData {
    private boolean success;
    private String body;
    private FileMetaData fileMetaData;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public FileMetaData getFileMetaData() {
        return fileMetaData;
    }

    public void setFileMetaData(FileMetaData fileMetaData) {
        this.fileMetaData = fileMetaData;
    }
}
