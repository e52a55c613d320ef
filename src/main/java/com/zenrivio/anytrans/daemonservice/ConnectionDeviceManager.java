/*
 * Tracks devices seen on the local network in a process-wide singleton, using two maps keyed by
 * device id. One map holds devices treated as online. The other also keeps devices after they drop
 * out, so getSendWifiData and getCurrentWifiData can still find their connection data.
 * refreshDevices ages out entries older than ten seconds by probing them through CConnectModel,
 * posting a RemoveDeviceFromUIMessage for each device confirmed offline. The current device id is
 * held separately and only read or written through its getter and setter.
 */
package com.zenrivio.anytrans.daemonservice;

import android.text.TextUtils;

import com.zenrivio.anytrans.cmodel.connection.CConnectModel;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.eventbus.RemoveDeviceFromUIMessage;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.protocol.WifiConnectionData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import welbezo.util.TextUtil;

public class ConnectionDeviceManager {

    /**
     * Devices treated as online; entries leave only through refreshDevices.
     */
    private Map<String, WifiConnectionData> online_devices = null;

    /**
     * Every device added through addDeviceOrUpdate or addOrupdateOnline_OfflineDevices, online or
     * not; this class never removes entries from it.
     */
    private Map<String, WifiConnectionData> online_offline_devices;

    private static volatile ConnectionDeviceManager instance = null;
    /**
     * Milliseconds since a device's last update before refreshDevices probes it.
     */
    private static final int limitKeepTime = 10000;
    private String currentDeviceId;
    private CConnectModel cConnectModel;

    private ConnectionDeviceManager() {
        online_devices = new ConcurrentHashMap<String, WifiConnectionData>();
        online_offline_devices = new ConcurrentHashMap<>();
        cConnectModel = new CConnectModel();
    }

    public static ConnectionDeviceManager getInstance() {
        if (instance == null) {
            synchronized (ConnectionDeviceManager.class) {
                if (instance == null) {
                    instance = new ConnectionDeviceManager();
                }
            }
        }
        return instance;
    }

    public synchronized boolean deviceExist(String deviceId) {
        return online_devices.containsKey(deviceId);
    }

    public synchronized WifiConnectionData getDeviceByDeviceId(String deviceId) {
        return online_devices.get(deviceId);
    }

    /**
     * The same object goes into both maps, so a later setUpdateTime from refreshDevices shows
     * through either map.
     */
    public synchronized boolean addDeviceOrUpdate(WifiConnectionData wifiConnectionData) {
        if (wifiConnectionData == null) {
            return false;
        }
        this.online_devices.put(wifiConnectionData.getDeviceId(), wifiConnectionData);
        this.online_offline_devices.put(wifiConnectionData.getDeviceId(), wifiConnectionData);
        return true;
    }


    /**
     * Returns a HashMap copy, so callers can change it without touching the live map.
     */
    public synchronized Map<String, WifiConnectionData> getDevices() {
        Map<String, WifiConnectionData> map = new HashMap<>();
        for (String key : online_devices.keySet()) {
            map.put(key, online_devices.get(key));
        }
        return map;
    }

    /**
     * A field rather than a local so the checkonline callbacks can add to it; refreshDevices
     * drains and clears it at the end of each call.
     */
    private List<String> removeKeys = null;

    public synchronized List<WifiConnectionData> getListDevices() {
        return new ArrayList<>(online_devices.values());
    }

    /**
     * Example: a device last updated at 1000 ms and checked at 11500 ms is 10500 ms old, over
     * 10000, so it is probed. Offline puts its key in removeKeys; online resets its update time.
     * The callback locks this object, so keys are removed in this call only if the probe answers
     * before the final loop. A later answer adds its key for the next refresh to remove.
     */
    public synchronized void refreshDevices() {
        long currentTime = System.currentTimeMillis();
        for (String key : online_devices.keySet()) {
            if (currentTime - online_devices.get(key).getUpdateTime() > limitKeepTime) {
                if (removeKeys == null) {
                    removeKeys = new ArrayList<>();
                }
                WifiConnectionData wifiConnect = online_devices.get(key);
                if (wifiConnect == null) {
                    continue;
                }
                cConnectModel.checkonline(wifiConnect.getIp(), response -> {
                    if (!response) {
                        LogMessagerUtil.info(getClass(), "确认不在线，移除设备");
                        synchronized (ConnectionDeviceManager.this) {
                            removeKeys.add(key);
                        }
                        RemoveDeviceFromUIMessage removeDeviceFromUIMessage = new RemoveDeviceFromUIMessage();
                        removeDeviceFromUIMessage.setWifiConnectionData(wifiConnect);
                        EventBusSendMsg.post(removeDeviceFromUIMessage);
                    } else {
                        wifiConnect.setUpdateTime(System.currentTimeMillis());
                    }
                });
            }
        }
        if (removeKeys != null) {
            for (String key : removeKeys) {
                online_devices.remove(key);
            }
            removeKeys.clear();
        }
    }

    public String getCurrentDeviceId() {
        return currentDeviceId;
    }

    public void setCurrentDeviceId(String currentDeviceId) {
        this.currentDeviceId = currentDeviceId;
    }

    public synchronized boolean deviceOnline(String deviceId) {
        return online_devices.containsKey(deviceId);
    }

    /**
     * Reads the map that keeps dropped devices, so a device removed by refreshDevices is still
     * returned; null for an empty id or an unknown device.
     */
    public synchronized WifiConnectionData getSendWifiData(String deviceId) {
        if (TextUtils.isEmpty(deviceId)) {
            return null;
        }
        if (online_offline_devices.containsKey(deviceId)) {
            return online_offline_devices.get(deviceId);
        }
        return null;
    }

    public synchronized WifiConnectionData getCurrentWifiData() {
        if (TextUtil.isEmpty(this.currentDeviceId)) {
            return null;
        }
        if (online_offline_devices.containsKey(this.currentDeviceId)) {
            return online_offline_devices.get(this.currentDeviceId);
        }
        return null;
    }

    /**
     * For an online device, the object already in the online map is stored instead of the
     * argument, keeping both maps on one object; otherwise the argument is stored.
     */
    public synchronized void addOrupdateOnline_OfflineDevices(WifiConnectionData wifiConnectionData) {
        if (wifiConnectionData == null) {
            return;
        }
        boolean online = false;
        if (this.online_devices.containsKey(wifiConnectionData.getDeviceId())) {
            online = true;
        }
        if (online) {
            this.online_offline_devices.put(wifiConnectionData.getDeviceId(), this.online_devices.get(wifiConnectionData.getDeviceId()));
        } else {
            this.online_offline_devices.put(wifiConnectionData.getDeviceId(), wifiConnectionData);
        }
    }

}
