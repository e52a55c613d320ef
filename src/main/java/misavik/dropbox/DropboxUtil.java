package misavik.dropbox;

/**
 * Builds Dropbox API v2 endpoint URLs. Metadata calls go to the api host, while uploads and
 * downloads go to content.dropboxapi.com.
 */
public class DropboxUtil {
    private String host = "api.dropboxapi.com";
    private String path = "/2";

    public String getQuotaUrl() {
        return String.format("https://%s%s/users/get_space_usage", host, path);
    }

    public String getUserInfoUrl() {
        return String.format("https://%s%s/users/get_current_account", host, path);
    }


    public String getCreateUrl() {
        return String.format("https://%s%s/files/create_folder_v2", host, path);
    }

    public String getRenameUrl() {
        return String.format("https://%s%s/files/move_v2", host, path);
    }

    public String getDeleteUrl() {
        return String.format("https://%s%s/files/delete_v2", host, path);
    }

    /**
     * Pass false for the first listing page and true for every later page, which uses the continue
     * endpoint.
     */
    public String getListUrl(boolean isPaging) {

        if (isPaging) {
            return String.format("https://%s%s/files/list_folder/continue", host, path);
        } else {
            return String.format("https://%s%s/files/list_folder", host, path);
        }
    }

    public String getUploaSmalldUrl() {
        return String.format("https://%s%s/files/upload", "content.dropboxapi.com", path);
    }


    public String getUploaLargedUrl() {
        return "https://content.dropboxapi.com/2/files/upload_session";
    }


    public String getDownloadUrl() {
        return String.format("https://content.dropboxapi.com/2/files/download");
    }

    /**
     * Same URL as getRenameUrl, since a rename is a move to a new path.
     */
    public String getMove() {
        return String.format("https://%s%s/files/move_v2", host, path);
    }

    public String createFileLink() {
        return String.format("https://%s%s/sharing/create_shared_link_with_settings", host, path);
    }
}
