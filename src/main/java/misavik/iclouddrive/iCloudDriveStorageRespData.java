/*
 * Holds the storage usage block that iCloudDriveUser parses with Gson from the storageUsageInfo
 * response body.
 */
package misavik.iclouddrive;

public class iCloudDriveStorageRespData {
    private iCloudDriveStorageUsageInfo storageUsageInfo;

    public void setStorageUsageInfo(iCloudDriveStorageUsageInfo storageUsageInfo) {
        this.storageUsageInfo = storageUsageInfo;
    }

    public iCloudDriveStorageUsageInfo getStorageUsageInfo() {
        return storageUsageInfo;
    }
}
