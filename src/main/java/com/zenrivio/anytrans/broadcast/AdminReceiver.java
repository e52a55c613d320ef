/*
 * Reacts to device-admin activation: once the app is enabled as device administrator, it reads the
 * stored "wipe" preference. Only when that is true does it post a FactoryResetMessage through
 * EventBusSendMsg.
 */
package com.zenrivio.anytrans.broadcast;

import android.app.admin.DeviceAdminReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.eventbus.FactoryResetMessage;
import com.zenrivio.anytrans.util.SavePreference;

public class AdminReceiver extends DeviceAdminReceiver {

    @Override
    public void onEnabled(Context context, Intent intent) {
        boolean isNeedWipe = SavePreference.getBoolean(context, "wipe");
        if (isNeedWipe) {
            EventBusSendMsg.post(new FactoryResetMessage());
        }
    }

}
