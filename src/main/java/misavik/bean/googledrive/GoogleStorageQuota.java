package misavik.bean.googledrive;

/**
 * Quota in bytes. Drive sends the numbers as strings; limit is absent for unlimited storage and then reads 0.
 */
public class GoogleStorageQuota {
    private long limit;
    private long usage;

    public long getLimit() {
        return limit;
    }

    public void setLimit(long limit) {
        this.limit = limit;
    }

    public long getUsage() {
        return usage;
    }

    public void setUsage(long usage) {
        this.usage = usage;
    }
}
