package com.zenrivio.anytrans.eventbus;

/**
 * Connecting to a nearby device failed; reason tells why, such as "timeout".
 */
public class BleConnectFailed {
    private String reason;

    public BleConnectFailed(String reason) {
        this.reason = reason;
    }
}
