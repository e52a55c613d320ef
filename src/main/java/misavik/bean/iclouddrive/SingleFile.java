package misavik.bean.iclouddrive;

/**
 * Holds the reference checksum, size, file checksum, wrapping key and receipt for one file;
 * UploadiCloudDriveRespData carries one in its singleFile field.
 */
public class SingleFile {
    /**
     * {"singleFile": {
     * "referenceChecksum": "<referenceChecksum>",
     * "size": 4451,
     * "fileChecksum": "<fileChecksum>",
     * "wrappingKey": "<wrappingKey>",
     * "receipt": "<receipt>"
     * }
     * }
     */
    private String referenceChecksum;
    /**
     * A long, 0 until set, so large file sizes fit without overflow.
     */
    private long size;
    /**
     * Uses camelCase where Data uses snake_case names such as wrapping_key and
     * reference_signature, so the two classes do not map to the same keys by name.
     */
    private String fileChecksum;
    private String wrappingKey;
    private String receipt;

    public void setReferenceChecksum(String referenceChecksum) {
        this.referenceChecksum = referenceChecksum;
    }

    public String getReferenceChecksum() {
        return referenceChecksum;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getSize() {
        return size;
    }

    public void setFileChecksum(String fileChecksum) {
        this.fileChecksum = fileChecksum;
    }

    public String getFileChecksum() {
        return fileChecksum;
    }

    public void setWrappingKey(String wrappingKey) {
        this.wrappingKey = wrappingKey;
    }

    public String getWrappingKey() {
        return wrappingKey;
    }

    public void setReceipt(String receipt) {
        this.receipt = receipt;
    }

    public String getReceipt() {
        return receipt;
    }
}
