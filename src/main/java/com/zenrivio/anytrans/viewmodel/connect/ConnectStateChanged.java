/*
 * Reacts to a remote connection notification by passing it to the shared RemoteServerConfig and
 * broadcasting websocket events over the event bus. On connect it also records the device and a
 * transfer session in SQLite. handle is the single entry point, and it calls writeDeviceRecord
 * before writeSessionRecord so the device row exists when the session step updates it. Both
 * writers read the device id, name and group from RemoteServerConfig after handle has passed it
 * the notification. They fall back to the notification code when the config lacks an id.
 */
package com.zenrivio.anytrans.viewmodel.connect;

import android.text.TextUtils;

import com.zenrivio.anytrans.config.RemoteServerConfig;
import com.zenrivio.anytrans.eventbus.ControlTransferEventMessage;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.eventbus.WebsocketEvnetMessage;
import com.zenrivio.anytrans.googlefirebase.FirebaseUtil;
import com.zenrivio.anytrans.model.connection.KeepConnectionManager;
import com.zenrivio.anytrans.sqlite.DeviceDb;
import com.zenrivio.anytrans.sqlite.SqliteClientManager;
import com.zenrivio.anytrans.sqlite.TransferSessionTb;
import com.zenrivio.anytrans.sqlite.model.TransferSessionBean;
import com.zenrivio.protocol.DeviceData;
import com.zenrivio.serverlib.websocket.NotifyConnectData;

import java.util.List;

import misavik.util.TextUtil;

public class ConnectStateChanged {
    public void handle(NotifyConnectData notifyConnectData) {
        // A null notification is ignored entirely, so no config update or event is posted.
        if (notifyConnectData == null) {
            return;
        }
        // The config receives the notification before any reads below, so the writers see whatever
        // this call stores.
        RemoteServerConfig.getInstance().updateRemoteWifiConncetionData(notifyConnectData);
        WebsocketEvnetMessage msg = new WebsocketEvnetMessage();
        msg.setClient(false);
        // The first event, with client false, carries stop equal to the connect flag: true on
        // connect and false on disconnect.
        msg.setStop(notifyConnectData.isConnect());
        EventBusSendMsg.post(msg);
        if (notifyConnectData.isConnect()) {
            // connected
            KeepConnectionManager.getInstance().acquireLock();
            FirebaseUtil.traceConnecedPlatform(notifyConnectData.getCode());
            // The device record is written first because writeSessionRecord updates that device
            // row's modifytime.
            writeDeviceRecord(notifyConnectData);
            writeSessionRecord(notifyConnectData);
        } else {
            // disconnected
            KeepConnectionManager.getInstance().releaseLock();
            // On disconnect a second event with client true and stop true follows, then a control
            // event of type 3, and subscribers receive them in that order.
            WebsocketEvnetMessage msg2 = new WebsocketEvnetMessage();
            msg2.setClient(true);
            msg2.setStop(true);
            EventBusSendMsg.post(msg2);
            ControlTransferEventMessage ctrlMsg = new ControlTransferEventMessage();
            ctrlMsg.setType(3);
            EventBusSendMsg.post(ctrlMsg);
        }
    }

    /**
     * Inserts a device row only when none exists for the resolved id, so repeated connections from
     * one device keep a single row. For example, an empty config id and code X look up, and if
     * absent insert, id X.
     */
    private void writeDeviceRecord(NotifyConnectData notifyConnectData) {
        DeviceData deviceData = new DeviceData();

        String deviceId = RemoteServerConfig.getInstance().getDeviceId();
        if (TextUtil.isEmpty(deviceId)) {
            deviceData.setDeviceId(notifyConnectData.getCode());
        } else {
            deviceData.setDeviceId(deviceId);
        }
        List<DeviceData> list =
                SqliteClientManager.getInstance().query(new DeviceDb(), null, null, null, deviceData.getDeviceId());
        // A null or empty result means there is no row yet; any match returns before the platform
        // and name are filled in.
        if(list!=null&&list.size()>0){
            return;
        }

        String platForm = RemoteServerConfig.getInstance().getPlatForm();
        if (TextUtils.isEmpty(platForm)) {
            deviceData.setPlatform(notifyConnectData.getCode());
        } else {
            deviceData.setPlatform(platForm);
        }

        String deviceName = RemoteServerConfig.getInstance().getDeviceName();
        // Unlike writeSessionRecord, the name is stored even when it is empty or null.
        deviceData.setDeviceName(deviceName);
        SqliteClientManager.getInstance().insert(new DeviceDb(), deviceData);
    }

    /**
     * Adds one session row per connection, then stamps the matching device row with the same time.
     */
    private void writeSessionRecord(NotifyConnectData notifyConnectData) {
        TransferSessionBean transferSessionBean = new TransferSessionBean();
        // Like writeDeviceRecord, an empty config id falls back to the notification code.
        String deviceId = RemoteServerConfig.getInstance().getDeviceId();
        if (TextUtil.isEmpty(deviceId)) {
            deviceId = notifyConnectData.getCode();
        }
        transferSessionBean.setGroupId(RemoteServerConfig.getInstance().getGroupId());
        transferSessionBean.setDeviceId(deviceId);
        // The time is read back through getTime below, so the session row and the device
        // modifytime share one value.
        transferSessionBean.setTime(System.currentTimeMillis());
        String deviceName = RemoteServerConfig.getInstance().getDeviceName();
        if (!TextUtils.isEmpty(deviceName)) {
            transferSessionBean.setName(deviceName);
        }
        SqliteClientManager.getInstance().insert(new TransferSessionTb(), transferSessionBean);
        SqliteClientManager.getInstance().update(new DeviceDb(),"modifytime","deviceId",deviceId,String.valueOf(transferSessionBean.getTime()));
    }
}
