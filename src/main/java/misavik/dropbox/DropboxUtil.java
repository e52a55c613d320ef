/*
 * Builds the Dropbox API v2 endpoint URLs. Account, listing and file-management calls go to the
 * API host followed by the version path. Upload and download calls go to the content host. Every
 * base passes through ServerBase.of before the endpoint path is appended.
 */
package misavik.dropbox;

import com.zenrivio.clientlib.ServerBase;

public class DropboxUtil {
    private String host = "api.dropboxapi.com";
    private String path = "/2";

    public String getQuotaUrl() {
        return String.format("%s%s/users/get_space_usage", ServerBase.of("https://" + host), path);
    }

    public String getUserInfoUrl() {
        return String.format("%s%s/users/get_current_account", ServerBase.of("https://" + host), path);
    }


    public String getCreateUrl() {
        return String.format("%s%s/files/create_folder_v2", ServerBase.of("https://" + host), path);
    }

    public String getRenameUrl() {
        return String.format("%s%s/files/move_v2", ServerBase.of("https://" + host), path);
    }

    public String getDeleteUrl() {
        return String.format("%s%s/files/delete_v2", ServerBase.of("https://" + host), path);
    }

    /**
     * isPaging picks the continue endpoint used for later pages; otherwise the first-page listing
     * endpoint is returned.
     */
    public String getListUrl(boolean isPaging) {

        if (isPaging) {
            return String.format("%s%s/files/list_folder/continue", ServerBase.of("https://" + host), path);
        } else {
            return String.format("%s%s/files/list_folder", ServerBase.of("https://" + host), path);
        }
    }

    public String getUploaSmalldUrl() {
        return String.format("%s%s/files/upload", ServerBase.of("https://content.dropboxapi.com"), path);
    }


    /**
     * Returns the upload-session base, with the version written literally instead of taken from
     * path.
     */
    public String getUploaLargedUrl() {
        return ServerBase.of("https://content.dropboxapi.com") + "/2/files/upload_session";
    }


    public String getDownloadUrl() {
        return String.format(ServerBase.of("https://content.dropboxapi.com") + "/2/files/download");
    }

    /**
     * Gives the same URL as getRenameUrl, since both map to move_v2.
     */
    public String getMove() {
        return String.format("%s%s/files/move_v2", ServerBase.of("https://" + host), path);
    }

    public String createFileLink() {
        return String.format("%s%s/sharing/create_shared_link_with_settings", ServerBase.of("https://" + host), path);
    }
}
