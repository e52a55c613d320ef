/*
 * Treats null, empty, "/", backslash, "root" and "0" as the cloud root folder id.
 */
package jp.daldalor.misavik.util;

public class CheckRoot {
    public static boolean isCloudRoot(String fileId){
        return fileId ==null || "".equals(fileId)||"/".equals(fileId)||"root".equals(fileId)||"0".equals(fileId)||"\\".equals(fileId);
    }
}
