/*
 * Holds a QR code string and a flag for whether to show a connect dialog. These stay null and
 * false until their setters are called.
 */
package com.zenrivio.anytrans.eventbus;

/**
 * @description: 用于APP 发送二维码给APP使用
 */
public class BluetoothConnection {
    private boolean showConnectDialog;

    public boolean isShowConnectDialog() {
        return showConnectDialog;
    }

    public void setShowConnectDialog(boolean showConnectDialog) {
        this.showConnectDialog = showConnectDialog;
    }

    private String qrCode;

    public String getQrCode() {
        return qrCode;
    }

    public void setQrCode(String qrCode) {
        this.qrCode = qrCode;
    }
}
