/*
 * Process-wide holder for a list of PhotoViewData passed between screens: setList stores the
 * reference and getList returns the same reference, which stays null until set.
 */
package com.zenrivio.anytrans.viewmodel;

import com.zenrivio.anytrans.config.ServerConfig;

import java.util.List;

public class SharePhotoListViewDataManager {

    private static volatile SharePhotoListViewDataManager instance;


    private SharePhotoListViewDataManager() {
    }

    public static SharePhotoListViewDataManager getInstance() {
        if (instance == null) {
            // Double-checked locking on a volatile field, locking ServerConfig.class just as
            // ShareFileViewDataManager does.
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    instance = new SharePhotoListViewDataManager();
                }
            }
        }
        return instance;
    }

    private List<PhotoViewData> listViwData;

    public List<PhotoViewData> getList() {
        return listViwData;
    }

    public void setList(List<PhotoViewData> listViwData) {
        this.listViwData = listViwData;
    }
}
