package misavik.bean.onedrive;

/**
 * Upload session reply; chunks are PUT to uploadUrl.
 */
public class OnedriveUploadData {
    private String uploadUrl;

    public String getUploadUrl() {
        return uploadUrl;
    }

    public void setUploadUrl(String uploadUrl) {
        this.uploadUrl = uploadUrl;
    }
}
