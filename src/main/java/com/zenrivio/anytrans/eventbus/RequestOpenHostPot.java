package com.zenrivio.anytrans.eventbus;

/**
 * A nearby device asks for the hotspot to be opened; deviceName names it. Posted sticky.
 */
public class RequestOpenHostPot {
    private String deviceName;

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }
}
