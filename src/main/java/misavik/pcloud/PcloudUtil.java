package misavik.pcloud;

/**
 * Builds pCloud API URLs. Ids and names are formatted into the query strings unchanged.
 */
public class PcloudUtil {
    private String HOST = "api.pcloud.com";
    public String createUrl() {
        return String.format("https://%s/createfolder", HOST);
    }
    public String deleteUrl(boolean isFolder , String fileId) {
        // Folders are deleted recursively, contents included.
        return isFolder ? String.format("https://%s/deletefolderrecursive?folderid=%s", HOST, fileId) :
               String.format("https://%s/deletefile?fileid=%s", HOST, fileId);
    }
    public String listUrl(String parentFolder) {
        return String.format("https://api.pcloud.com/listfolder?folderid=%s", parentFolder);
    }
    public String moveUrl(boolean isFolder , String fileId, String targetId) {
        // A move uses the rename endpoints with tofolderid. renameUrl hits the same endpoints with
        // toname instead.
        return isFolder ? String.format("https://%s/renamefolder?folderid=%s&tofolderid=%s", HOST,fileId,targetId)
                        : String.format("https://%s/renamefile?fileid=%s&tofolderid=%s", HOST,fileId,targetId);

    }
    public String renameUrl(boolean isFolder , String fileId, String newName) {
        return isFolder ? String.format("https://%s/renamefolder?folderid=%s&toname=%s", HOST,fileId,newName)
                : String.format("https://%s/renamefile?fileid=%s&toname=%s", HOST,fileId,newName);
    }
    public String userInfo() {
        return  String.format("https://%s/userinfo", HOST);
    }
    public String download(String fileId) {
        return String.format("https://api.pcloud.com/getfilelink?fileid=%s&forcedownload=1",fileId);
    }

    public String upload() {
        // renameifexists=1 makes the server pick a new name on a clash instead of overwriting.
        return String.format("https://%s/uploadfile?renameifexists=1",HOST);
    }
}
