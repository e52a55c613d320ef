package com.zenrivio.anytrans.eventbus;

/**
 * The text read from a scanned QR code.
 */
public class ScanQRCodeResult {
    private String data;

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
