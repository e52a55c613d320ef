/*
 * Keeps one pending list of selected strings in a process-wide singleton. A caller hands a list in
 * with setList, and the next getList returns a copy and then empties and drops the stored list, so
 * each stored list is handed out at most once.
 */
package com.zenrivio.anytrans.viewmodel.transfer;

import com.zenrivio.anytrans.config.ServerConfig;

import java.util.ArrayList;
import java.util.List;

public class ShareSelectListDataManager {
    private volatile static ShareSelectListDataManager instance = null;
    private List<String> selectedList;

    /**
     * Double-checked creation: the volatile field lets the unlocked first check see a fully built
     * instance, and the second check inside the lock stops two threads from both creating one.
     */
    public static ShareSelectListDataManager getInstance() {
        if (instance == null) {
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    instance = new ShareSelectListDataManager();
                }
            }
        }
        return instance;
    }

    private ShareSelectListDataManager() {
    }

    public synchronized List<String> getList() {
        List<String> list = new ArrayList<>();
        if (selectedList != null) {
            for (String string : selectedList) {
                list.add(string);
            }
            // This also empties the list object the caller passed to setList, because that object
            // was stored as is, not copied.
            selectedList.clear();
            selectedList = null;
        }
        return list;
    }

    public synchronized void setList(List<String> selectedList) {
        this.selectedList = selectedList;
    }
}
