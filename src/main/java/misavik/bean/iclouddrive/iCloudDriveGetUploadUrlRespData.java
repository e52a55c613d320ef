package misavik.bean.iclouddrive;

/**
 * Upload slot: the document id to register the content under and the URL to send it to.
 */
public class iCloudDriveGetUploadUrlRespData {
    private String document_id;
    private String url;

    public String getDocument_id() {
        return document_id;
    }

    public void setDocument_id(String document_id) {
        this.document_id = document_id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
