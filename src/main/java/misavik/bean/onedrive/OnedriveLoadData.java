package misavik.bean.onedrive;

import com.google.gson.annotations.SerializedName;

/**
 * The short-lived, pre-authenticated content URL of an item.
 */
public class OnedriveLoadData {
    @SerializedName("@microsoft.graph.downloadUrl")
    private String downloadUrl;

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public void setDownloadUrl(String downloadUrl) {
        this.downloadUrl = downloadUrl;
    }
}
