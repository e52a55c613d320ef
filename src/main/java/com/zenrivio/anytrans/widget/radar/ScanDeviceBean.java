/*
 * Mutable holder pairing a WifiConnectionData with a transferIng flag; a new instance holds null
 * and false until the setters are called.
 */
package com.zenrivio.anytrans.widget.radar;

import com.zenrivio.protocol.WifiConnectionData;

public class ScanDeviceBean {
    private WifiConnectionData wifiConnectionData;
    private boolean transferIng;

    public WifiConnectionData getWifiConnectionData() {
        return wifiConnectionData;
    }

    public void setWifiConnectionData(WifiConnectionData wifiConnectionData) {
        this.wifiConnectionData = wifiConnectionData;
    }

    public boolean isTransferIng() {
        return transferIng;
    }

    public void setTransferIng(boolean transferIng) {
        this.transferIng = transferIng;
    }
}
