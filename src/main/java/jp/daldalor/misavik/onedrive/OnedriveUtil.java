/*
 * Builds Graph URLs that list a drive folder's children, with a separate form for the root.
 */
package jp.daldalor.misavik.onedrive;

import jp.daldalor.misavik.util.CheckRoot;

public class OnedriveUtil {
    private final String host;
    private final String path;

    public OnedriveUtil() {
        host = "graph.microsoft.com";
        path = "/v1.0/me/drive";
    }

    public String getListUrl(String fileId, int limit) {
        return CheckRoot.isCloudRoot(fileId) ? String.format("https://%s%s/root/children?top=%s", host, path, limit)
                : String.format("https://%s%s/items/%s/children?top=%s", host, path, fileId, limit);
    }
}
