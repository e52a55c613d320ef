/*
 * Builds Box endpoint URLs as strings for the other Box classes. Most methods join ServerBase.of
 * applied to the api.box.com origin, the /2.0 version path and a resource path. The two upload
 * methods use the separate upload.box.com origin with /api/2.0 instead.
 */
package misavik.box;

import com.zenrivio.clientlib.ServerBase;

public class BoxUtil {
    private String HOST = "api.box.com";
    private String PATH = "/2.0";

    public String createUrl() {
        return String.format("%s%s/folders", ServerBase.of("https://" + HOST), PATH);
    }

    /**
     * Both the folder form and the file form append recursive=true.
     */
    public String deleteUrl(String id, boolean isFolder) {
        if (isFolder) {
            return String.format("%s%s/folders/%s?recursive=true", ServerBase.of("https://" + HOST), PATH, id);
        }

        return String.format("%s%s/files/%s?recursive=true", ServerBase.of("https://" + HOST), PATH, id);
    }

    /**
     * The nextlink value goes into the offset parameter; for folder 0, limit 100 and nextlink "0"
     * the query reads limit=100&offset=0, followed by the fixed fields list.
     */
    public String listUrl(String folderId, int limit, String nextlink) {
        return String.format("%s%s/folders/%s/items?limit=%s&offset=%s&fields=size,id,name,type," +
                "parent,created_at,modified_at", ServerBase.of("https://" + HOST), PATH, folderId, limit, nextlink);
    }


    /**
     * Returns the same folder or file item URL that renameUrl builds.
     */
    public String moveUrl(boolean isFolder, String id) {
        if (isFolder) {
            return String.format("%s%s/folders/%s", ServerBase.of("https://" + HOST), PATH, id);
        }
        return String.format("%s%s/files/%s", ServerBase.of("https://" + HOST), PATH, id);
    }

    public String renameUrl(boolean isFolder, String id) {
        if (isFolder) {
            return String.format("%s%s/folders/%s", ServerBase.of("https://" + HOST), PATH, id);
        }
        return String.format("%s%s/files/%s", ServerBase.of("https://" + HOST), PATH, id);
    }

    public String userInfo() {
        return String.format("%s%S/users/me", ServerBase.of("https://" + HOST), PATH);
    }

    public String downloadUrl(String fileName) {
        return String.format("%s%s/files/%s/content", ServerBase.of("https://" + HOST), PATH, fileName);
    }

    public String uploadSmall(){
        return ServerBase.of("https://upload.box.com") + "/api/2.0/files/content";
    }

    public String uploadLarge(){
        return ServerBase.of("https://upload.box.com") + "/api/2.0/files/upload_sessions";
    }

    /**
     * Only the file form requests the shared_link field; the folder form has no query string.
     */
    public String fileInfo(String id,boolean isFolder){
        if(isFolder){
            return String.format("%s%s/folders/%s",ServerBase.of("https://" + HOST),PATH,id);
        }
        return String.format("%s%s/files/%s?fields=shared_link",ServerBase.of("https://" + HOST),PATH,id);
    }

}
