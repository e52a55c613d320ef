package misavik.bean.iclouddrive;

/**
 * Wraps a single SingleFile in the singleFile field, null until set.
 */
public class UploadiCloudDriveRespData {
    private SingleFile singleFile;

    public void setSingleFile(SingleFile singleFile) {
        this.singleFile = singleFile;
    }

    public SingleFile getSingleFile() {
        return singleFile;
    }
}
