/*
 * Watches the USB state broadcast; plugging in is only logged. On unplug, if the saved connect
 * code is ConnectCode.winAdbCode or ConnectCode.macWiFiCode, it ends the connection through
 * ConnectionManager and then tells the UI the link is down.
 */
package com.zenrivio.anytrans.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrivio.anytrans.config.RemoteServerConfig;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.serverlib.websocket.ConnectCode;
import com.zenrivio.serverlib.websocket.ConnectionManager;
import com.zenrivio.serverlib.websocket.NotifyConnectData;

public class USBBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = USBBroadcastReceiver.class.getName();

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (action.equals("android.hardware.usb.action.USB_STATE")) {
            // getBoolean returns false when the connected extra is absent, so a missing extra
            // takes the unplug path.
            if (intent.getExtras().getBoolean("connected")) {
                // usb已连接
                LogMessagerUtil.logERROR(TAG, "usb plug");
            } else {
                // usb未连接
                LogMessagerUtil.logERROR(TAG, "usb unplug");
                String connectCode = RemoteServerConfig.getInstance().getConnectCode();
                // Calling equals on the constants means a null connect code fails both matches,
                // and nothing happens beyond the log.
                if (ConnectCode.winAdbCode.equals(connectCode) ||
                    ConnectCode.macWiFiCode.equals(connectCode)) {
                    ConnectionManager.getInstance().usbUnplugDisConnect();
                    // Sent after usbUnplugDisConnect has run, with connect false, the current code
                    // and activeDisConnect set to true.
                    NotifyConnectData notifyConnectData = new NotifyConnectData();
                    notifyConnectData.setConnect(false);
                    notifyConnectData.setCode(connectCode);
                    notifyConnectData.setActiveDisConnect(true);
                    ConnectionManager.getInstance().notifyUIConnectState(notifyConnectData);
                }
            }
        }
    }
}
