package misavik.box;

/**
 * Builds Box API v2.0 URLs; the upload URLs use the separate upload.box.com host.
 */
public class BoxUtil {
    private String HOST = "api.box.com";
    private String PATH = "/2.0";

    public String createUrl() {
        return String.format("https://%s%s/folders", HOST, PATH);
    }

    /**
     * isFolder picks the folders or files path; both forms add recursive=true.
     */
    public String deleteUrl(String id, boolean isFolder) {
        if (isFolder) {
            return String.format("https://%s%s/folders/%s?recursive=true", HOST, PATH, id);
        }

        return String.format("https://%s%s/files/%s?recursive=true", HOST, PATH, id);
    }

    /**
     * Paging is offset based: nextlink fills offset, and fields limits each item to the listed
     * attributes.
     */
    public String listUrl(String folderId, int limit, String nextlink) {
        return String.format("https://%s%s/folders/%s/items?limit=%s&offset=%s&fields=size,id,name,type," +
                "parent,created_at,modified_at", HOST, PATH, folderId, limit, nextlink);
    }


    public String moveUrl(boolean isFolder, String id) {
        if (isFolder) {
            return String.format("https://%s%s/folders/%s", HOST, PATH, id);
        }
        return String.format("https://%s%s/files/%s", HOST, PATH, id);
    }

    public String renameUrl(boolean isFolder, String id) {
        if (isFolder) {
            return String.format("https://%s%s/folders/%s", HOST, PATH, id);
        }
        return String.format("https://%s%s/files/%s", HOST, PATH, id);
    }

    public String userInfo() {
        return String.format("https://%s%S/users/me", HOST, PATH);
    }

    public String downloadUrl(String fileName) {
        return String.format("https://%s%s/files/%s/content", HOST, PATH, fileName);
    }

    public String uploadSmall(){
        return "https://upload.box.com/api/2.0/files/content";
    }

    public String uploadLarge(){
        return "https://upload.box.com/api/2.0/files/upload_sessions";
    }

    /**
     * File info asks only for shared_link, while folder info returns the default fields.
     */
    public String fileInfo(String id,boolean isFolder){
        if(isFolder){
            return String.format("https://%s%s/folders/%s",HOST,PATH,id);
        }
        return String.format("https://%s%s/files/%s?fields=shared_link",HOST,PATH,id);
    }

}
