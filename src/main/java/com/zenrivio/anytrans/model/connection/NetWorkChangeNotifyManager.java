/*
 * Keeps one process-wide registry of observers and pushes network-state changes to them.
 * getInstance creates the single instance lazily with double-checked locking on the volatile
 * field. Observers join with attacth and leave with detach. Each InternetStateChanged call reads
 * the current state from IntManager once and hands that same object to every registered observer
 * in registration order.
 */
package com.zenrivio.anytrans.model.connection;

import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.net.IntManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 监听网络变化
 */
public class NetWorkChangeNotifyManager {

    private static volatile NetWorkChangeNotifyManager instance;
    /**
     * Kept in attach order with duplicates allowed, so an observer attached twice is notified
     * twice and each detach removes only one entry.
     */
    private List<InternetObserver> observerList = new ArrayList<>();

    public static NetWorkChangeNotifyManager getInstance() {

        if (instance == null) {
            synchronized (ServerConfig.class) {
                // The second check inside the lock stops two threads that both saw null from each
                // creating an instance.
                if (instance == null) {
                    instance = new NetWorkChangeNotifyManager();
                }
            }
        }
        return instance;
    }

    private NetWorkChangeNotifyManager() {
    }

    public void InternetStateChanged() {
        AndroidInternetInfo androidInternetInfo = IntManager.getInstance().getAndroidInternetInfo();
        for (int i = 0; i < observerList.size(); i++) {
            observerList.get(i).notify(androidInternetInfo);
        }
    }



    public void attacth(InternetObserver observer) {
        observerList.add(observer);
    }

    public void detach(InternetObserver observer) {
        observerList.remove(observer);
    }

}
