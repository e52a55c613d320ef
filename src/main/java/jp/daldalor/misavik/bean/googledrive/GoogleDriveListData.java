/*
 * Holds one page of a Google Drive file listing: the file items returned, plus the token that
 * identifies the next page.
 */
package jp.daldalor.misavik.bean.googledrive;

import java.util.List;

public class GoogleDriveListData {

    private List<GoogleFileItem> files;

    private String  nextPageToken;

    public List<GoogleFileItem> getFiles() {
        return files;
    }

    public void setFiles(List<GoogleFileItem> files) {
        this.files = files;
    }

    public void setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }

    public String getNextPageToken() {
        return nextPageToken;
    }
}
