/*
 * Builds Microsoft Graph request URLs for the signed-in user's drive. Each URL joins the
 * ServerBase.of value for the host with a fixed path. Methods that take a parent or folder id
 * switch to the root form when CloudCheckUtil.isCloudRoot reports that the id stands for the drive
 * root.
 */
package misavik.onedrive;

import com.zenrivio.clientlib.ServerBase;

import misavik.util.CloudCheckUtil;

public class OnedriveUtil {
    private final String host = "graph.microsoft.com";
    /**
     * Prefix for drive endpoints; mePath below addresses the user profile instead.
     */
    private final String path = "/v1.0/me/drive";
    private final String mePath = "/v1.0/me";

    public String getListUrl(String fileId, int pageSize) {
        return CloudCheckUtil.isCloudRoot(fileId)
                ? String.format("%s%s/root/children?top=%s&expand=thumbnails", ServerBase.of("https://" + host), path, pageSize)
                : String.format("%s%s/items/%s/children?top=%s&expand=thumbnails", ServerBase.of("https://" + host), path, fileId, pageSize);
    }

    public String getUserInfoUrl() {
        return String.format("%s%s", ServerBase.of("https://" + host), mePath);
    }

    public String getQuotaUrl() {
        return String.format("%s%s", ServerBase.of("https://" + host), path);
    }

    /**
     * getRenameUrl, getLoadUrl and getMove build this same item address.
     */
    public String getDeleteUrl(String fileId) {
        return String.format("%s%s/items/%s", ServerBase.of("https://" + host), path, fileId);
    }

    public String getRenameUrl(String fileId) {
        return String.format("%s%s/items/%s", ServerBase.of("https://" + host), path, fileId);
    }

    public String getLoadUrl(String fileId) {
        return String.format("%s%s/items/%s", ServerBase.of("https://" + host), path, fileId);
    }

    /**
     * Example: a root parent with fileName "a.txt" gives base +
     * "/v1.0/me/drive/root:/a.txt:/microsoft.graph.createUploadSession". Any other parent gives
     * "/items/{parentId}:/a.txt:" in that position. The file name is inserted as given.
     */
    public String getUploadUrl(String parentId, String fileName) {
        return String.format("%s%s%s", ServerBase.of("https://" + host), path, CloudCheckUtil.isCloudRoot(parentId)
                ? String.format("/%s:/%s:/microsoft.graph.createUploadSession", "root", fileName)
                : String.format("/items/%s:/%s:/microsoft.graph.createUploadSession", parentId, fileName));

    }

    public String getCreate(String parentId) {
        return CloudCheckUtil.isCloudRoot(parentId)
                ? String.format("%s%s/root/children", ServerBase.of("https://" + host), path)
                : String.format("%s%s/items/%s/children", ServerBase.of("https://" + host), path, parentId);
    }

    public String getMove(String fileId) {
        return String.format("%s%s/items/%s", ServerBase.of("https://" + host), path, fileId);
    }

    public String getShareLink(String fileId) {
        return String.format("%s%s/items/%s/createLink", ServerBase.of("https://" + host), path, fileId);
    }

}
