package misavik.basicmodel;

/**
 * Pairs a user's profile info with its auth data. Both stay null until set.
 */
public class CloudUser {
    private CloudUserInfo cloudUserInfo;
    private CloudUserAuth cloudUserAuth;

    public CloudUserInfo getCloudUserInfo() {
        return cloudUserInfo;
    }

    public void setCloudUserInfo(CloudUserInfo cloudUserInfo) {
        this.cloudUserInfo = cloudUserInfo;
    }

    public CloudUserAuth getCloudUserAuth() {
        return cloudUserAuth;
    }

    public void setCloudUserAuth(CloudUserAuth cloudUserAuth) {
        this.cloudUserAuth = cloudUserAuth;
    }
}
