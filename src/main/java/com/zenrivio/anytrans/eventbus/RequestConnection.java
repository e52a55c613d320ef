/*
 * Wraps one WifiConnectionData, null until set. EventBusSendMsg posts it sticky, so a subscriber
 * that registers later still receives the latest one.
 */
package com.zenrivio.anytrans.eventbus;

import com.zenrivio.protocol.WifiConnectionData;

/**
 * @description: 对方申请
 */
public class RequestConnection {
    private WifiConnectionData wifiConnectionData;

    public WifiConnectionData getWifiConnectionData() {
        return wifiConnectionData;
    }

    public void setWifiConnectionData(WifiConnectionData wifiConnectionData) {
        this.wifiConnectionData = wifiConnectionData;
    }
}
