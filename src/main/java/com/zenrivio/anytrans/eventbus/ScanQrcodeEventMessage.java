package com.zenrivio.anytrans.eventbus;

/**
 * A scanned connection code to handle; bluetooth marks one that came from a nearby device.
 */
public class ScanQrcodeEventMessage {
    private String result;
    private boolean bluetooth;

    public String getResult() {
        return result;
    }

    public void setResult(String result) {
        this.result = result;
    }

    public boolean isBluetooth() {
        return bluetooth;
    }

    public void setBluetooth(boolean bluetooth) {
        this.bluetooth = bluetooth;
    }
}
