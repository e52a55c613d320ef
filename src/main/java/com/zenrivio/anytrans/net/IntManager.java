/*
 * Keeps one AndroidInternetHelper and a cached AndroidInternetInfo behind a lazily created
 * singleton. getAndroidInternetInfo fills the cache from the application context on first use. The
 * update methods replace the cache with a fresh general, hotspot-only or p2p-only lookup, all
 * synchronized on the instance.
 */
package com.zenrivio.anytrans.net;

import android.content.Context;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.model.connection.AndroidInternetInfo;

import java.net.InetAddress;

public class IntManager {

    private AndroidInternetHelper androidInternetHelper;

    private AndroidInternetInfo androidInternetInfo;

    /**
     * volatile lets the double-checked locking in getInstance publish a fully constructed instance
     * to other threads.
     */
    private volatile static IntManager instance;

    public static IntManager getInstance() {
        if (instance == null) {
            synchronized (IntManager.class) {
                if (instance == null) {
                    instance = new IntManager();
                }
            }
        }
        return instance;
    }

    private IntManager() {
        androidInternetHelper = new AndroidInternetHelper();
    }




    /**
     * Once cached, the value is not refreshed here, so after a network change one of the update
     * methods must run or callers get stale data.
     */
    public synchronized AndroidInternetInfo getAndroidInternetInfo() {
        if (androidInternetInfo == null) {
            androidInternetInfo = androidInternetHelper.getIPAddress(MainApplication.getContext());
        }
        return androidInternetInfo;
    }

    /**
     * Not cached: each call queries the Wi-Fi DHCP state again through the application context.
     */
    public  InetAddress getBroadcastAddress(Context context) {
        return androidInternetHelper.getBroadcastAddress(MainApplication.getContext());
    }

    /**
     * 配置发生改变的时候，更新一次internet
     */
    public  synchronized  void updateWhenInternetOnchanged() {
        androidInternetInfo = androidInternetHelper.getIPAddress(MainApplication.getContext());
    }

    public synchronized void updateHotSport(){
        androidInternetInfo =  androidInternetHelper.getHostIPAddress();
    }

    public synchronized void updateP2pWifi(){
        androidInternetInfo = androidInternetHelper.getP2pIPAddress();
    }
}
