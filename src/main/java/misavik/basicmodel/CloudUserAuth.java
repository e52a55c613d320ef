package misavik.basicmodel;

/**
 * The credentials of one linked cloud account. Stored as JSON (Gson) in the account list and in
 * upload/download jobs, so the field names are part of the saved format.
 */
public class CloudUserAuth {
    private String cloudTag;
    private String accessToken;
    private String refershToken;
    /**
     * When accessToken was last obtained, in epoch milliseconds; RefershTokenManager refreshes the
     * token once its lifetime has passed since then.
     */
    private long lastRefershTime;
    /**
     * The account name, used by iCloud Drive, which has no token.
     */
    private String account;
    /**
     * Name of the backup folder looked up by PcloudFileMetaData.
     */
    private String backUpToFileName;

    public CloudUserAuth() {
    }

    /**
     * For a token pair that was just issued, so its lifetime starts now.
     */
    public CloudUserAuth(String cloudTag, String accessToken, String refershToken) {
        this.cloudTag = cloudTag;
        this.accessToken = accessToken;
        this.refershToken = refershToken;
        this.lastRefershTime = System.currentTimeMillis();
    }

    public String getCloudTag() {
        return cloudTag;
    }

    public void setCloudTag(String cloudTag) {
        this.cloudTag = cloudTag;
    }

    /**
     * Returns the access token, refreshed first through RefershTokenManager when it has expired.
     * May send a network request, so call it off the main thread.
     */
    public String getAccessToken() {
        RefershTokenManager.getInstance().refershToken(this);
        return accessToken;
    }

    public String getAccessTokenWithoutRefresh() {
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }

    public String getRefershToken() {
        return refershToken;
    }

    public void setRefershToken(String refershToken) {
        this.refershToken = refershToken;
    }

    public long getLastRefershTime() {
        return lastRefershTime;
    }

    public void setLastRefershTime(long lastRefershTime) {
        this.lastRefershTime = lastRefershTime;
    }

    public String getAccount() {
        return account;
    }

    public void setAccount(String account) {
        this.account = account;
    }

    public String getBackUpToFileName() {
        return backUpToFileName;
    }

    public void setBackUpToFileName(String backUpToFileName) {
        this.backUpToFileName = backUpToFileName;
    }
}
