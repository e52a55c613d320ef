/*
 * Builds pCloud API endpoint URLs as strings, each from the host passed through ServerBase.of plus
 * a method path and query. Ids and names are inserted as given, so callers must encode them first,
 * as PcloudRename does for the new name.
 */
package misavik.pcloud;

import com.zenrivio.clientlib.ServerBase;

public class PcloudUtil {
    private String HOST = "api.pcloud.com";
    public String createUrl() {
        return String.format("%s/createfolder", ServerBase.of("https://" + HOST));
    }
    /**
     * Folders use the recursive delete endpoint, files use deletefile.
     */
    public String deleteUrl(boolean isFolder , String fileId) {
        return isFolder ? String.format("%s/deletefolderrecursive?folderid=%s", ServerBase.of("https://" + HOST), fileId) :
               String.format("%s/deletefile?fileid=%s", ServerBase.of("https://" + HOST), fileId);
    }
    public String listUrl(String parentFolder) {
        return String.format(ServerBase.of("https://api.pcloud.com") + "/listfolder?folderid=%s", parentFolder);
    }
    /**
     * Moving reuses the rename endpoints with tofolderid instead of toname, so the item keeps its
     * name and changes its parent.
     */
    public String moveUrl(boolean isFolder , String fileId, String targetId) {
        return isFolder ? String.format("%s/renamefolder?folderid=%s&tofolderid=%s", ServerBase.of("https://" + HOST),fileId,targetId)
                        : String.format("%s/renamefile?fileid=%s&tofolderid=%s", ServerBase.of("https://" + HOST),fileId,targetId);

    }
    public String renameUrl(boolean isFolder , String fileId, String newName) {
        return isFolder ? String.format("%s/renamefolder?folderid=%s&toname=%s", ServerBase.of("https://" + HOST),fileId,newName)
                : String.format("%s/renamefile?fileid=%s&toname=%s", ServerBase.of("https://" + HOST),fileId,newName);
    }
    public String userInfo() {
        return  String.format("%s/userinfo", ServerBase.of("https://" + HOST));
    }
    public String download(String fileId) {
        // forcedownload=1 is added to the file link request.
        return String.format(ServerBase.of("https://api.pcloud.com") + "/getfilelink?fileid=%s&forcedownload=1",fileId);
    }

    public String upload() {
        // renameifexists=1 asks the server to store an upload under a changed name when the name
        // is already taken instead of overwriting.
        return String.format("%s/uploadfile?renameifexists=1",ServerBase.of("https://" + HOST));
    }
}
