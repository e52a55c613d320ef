package misavik.bean.googledrive;

/**
 * Pairs a GoogleUserData with a GoogleStorageQuota; both start null and are kept by reference, so
 * later changes to a passed object show through the getters.
 */
public class GoogleDriveUserData {
    private GoogleUserData user;
    private GoogleStorageQuota storageQuota;

    public void setUser(GoogleUserData user) {
        this.user = user;
    }

    public GoogleUserData getUser() {
        return user;
    }

    public void setStorageQuota(GoogleStorageQuota storageQuota) {
        this.storageQuota = storageQuota;
    }

    public GoogleStorageQuota getStorageQuota() {
        return storageQuota;
    }
}
