package misavik.basicmodel;

/**
 * Profile and quota of a linked account. Sizes are bytes; addTime is epoch milliseconds.
 */
public class CloudUserInfo {
    private String userAccount;
    private String displayName;
    private String cloudTag;
    private long totalSize;
    private long usedSize;
    private long addTime;

    public String getUserAccount() {
        return userAccount;
    }

    public void setUserAccount(String userAccount) {
        this.userAccount = userAccount;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getCloudTag() {
        return cloudTag;
    }

    public void setCloudTag(String cloudTag) {
        this.cloudTag = cloudTag;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getUsedSize() {
        return usedSize;
    }

    public void setUsedSize(long usedSize) {
        this.usedSize = usedSize;
    }

    public long getAddTime() {
        return addTime;
    }

    public void setAddTime(long addTime) {
        this.addTime = addTime;
    }
}
