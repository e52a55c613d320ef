/*
 * Wraps one WifiConnectionData, null until set. It is posted plainly, so only subscribers
 * registered at posting time receive it.
 */
package com.zenrivio.anytrans.eventbus;

import com.zenrivio.protocol.WifiConnectionData;

public class RemoveDeviceFromUIMessage {
    private WifiConnectionData wifiConnectionData;

    public WifiConnectionData getWifiConnectionData() {
        return wifiConnectionData;
    }

    public void setWifiConnectionData(WifiConnectionData wifiConnectionData) {
        this.wifiConnectionData = wifiConnectionData;
    }

}
