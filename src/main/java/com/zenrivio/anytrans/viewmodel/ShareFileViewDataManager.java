/*
 * Process-wide holder for one ICFileModel shared between screens: one screen stores it with
 * setFileModel and another reads it with getFileModel. The reference is null until first set and
 * is stored and returned as given.
 */
package com.zenrivio.anytrans.viewmodel;

import com.zenrivio.anytrans.cmodel.common.ICFileModel;
import com.zenrivio.anytrans.config.ServerConfig;

public class ShareFileViewDataManager {

    private static volatile ShareFileViewDataManager instance;


    private ShareFileViewDataManager() {
    }

    public static ShareFileViewDataManager getInstance() {
        if (instance == null) {
            // Double-checked locking on a volatile field; the lock is ServerConfig.class, so it
            // contends with any other code synchronizing on that class object.
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    instance = new ShareFileViewDataManager();
                }
            }
        }
        return instance;
    }

    private ICFileModel fileModel;

    public ICFileModel getFileModel() {
        return fileModel;
    }

    public void setFileModel(ICFileModel fileModel) {
        this.fileModel = fileModel;
    }
}
