/*
 * Process-wide singleton, created lazily with double-checked locking, that owns a list of
 * CloudUser objects.
 */
package jp.daldalor.misavik.basicmodel;

import java.util.ArrayList;
import java.util.List;

public class CloudUserManager {
    /**
     * Starts as an empty ArrayList when the single instance is built.
     */
    private  List<CloudUser> users = new ArrayList<>();

    private CloudUserManager() {
    }

    /**
     * volatile lets threads that skip the lock see a fully constructed instance.
     */
    private volatile static CloudUserManager instance = null;

    public static CloudUserManager getInstance() {
        if (null == instance) {
            synchronized (CloudUserManager.class) {
                if (null == instance) {
                    instance = new CloudUserManager();
                }
            }
        }
        return instance;
    }

    public void add(CloudUser cloudUser) {

    }

    public void remove(CloudUser cloudUser) {

    }
}
