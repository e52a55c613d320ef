/*
 * Helpers that compare cloud folder ids and classify paths, treating null, "", "/", "\", "root"
 * and "0" all as the root.
 */
package misavik.util;

import java.io.File;

public class CloudCheckUtil {
    public static boolean isCloudRoot(String str) {
        boolean result = false;
        if (str == null || "".equals(str)
                || str.equals("/")
                || str.equals("root")
                || str.equals("0")
                || str.equals("\\")) {
            result = true;
        }
        return result;
    }

    public static boolean compareParentId(String parentId, String folderId) {
        // 根目录的各种表示形式（null、""、root、0 等）都视为同一个根目录
        if (isCloudRoot(parentId) && isCloudRoot(folderId)) {
            return true;
        }
        // An empty parentId reaching here means folderId is not a root, so it fails; for example
        // ("", "5") gives false.
        if (TextUtil.isEmpty(parentId)) {
            return false;
        }
        return parentId.equals(folderId);
    }

    public static boolean isCloudFile(String path) {
        if (TextUtil.isEmpty(path)) {
            return false;
        }
        File file = new File(path);
        // An existing local file is never a cloud file; past that, any non-empty path outside
        // /storage/ and /system/ counts as one.
        if (file.exists()) {
            return false;
        }

        //这些目录为本地目录 不做文件名的特殊处理
        if (path.startsWith("/storage/")
                || path.startsWith("/system/")) {
            return false;
        }
        return true;
    }

}
