/*
 * Carries the four byte counts from the storage usage reply, filled by Gson through matching field
 * names; iCloudDriveUser reads only the total and used values.
 */
package misavik.iclouddrive;

public class iCloudDriveStorageUsageInfo {

    /**
     * Every count is in bytes and stays 0 when the JSON omits it, because Gson leaves an absent
     * long field at its default.
     */
    private long compStorageInBytes;
    private long usedStorageInBytes;
    private long totalStorageInBytes;
    private long commerceStorageInBytes;

    public long getCompStorageInBytes() {
        return compStorageInBytes;
    }

    public void setCompStorageInBytes(long compStorageInBytes) {
        this.compStorageInBytes = compStorageInBytes;
    }

    public long getUsedStorageInBytes() {
        return usedStorageInBytes;
    }

    public void setUsedStorageInBytes(long usedStorageInBytes) {
        this.usedStorageInBytes = usedStorageInBytes;
    }

    public long getTotalStorageInBytes() {
        return totalStorageInBytes;
    }

    public void setTotalStorageInBytes(long totalStorageInBytes) {
        this.totalStorageInBytes = totalStorageInBytes;
    }

    public long getCommerceStorageInBytes() {
        return commerceStorageInBytes;
    }

    public void setCommerceStorageInBytes(long commerceStorageInBytes) {
        this.commerceStorageInBytes = commerceStorageInBytes;
    }
}
