package com.zenrivio.anytrans.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrivio.anytrans.eventbus.ScreenStatusEventMessage;
import com.zenrivio.serverlib.websocket.ServiceState;

/**
 * Turns screen on and off broadcasts into ScreenStatusEventMessage "902" and "903" for the callback.
 * It must be registered at runtime (see RegisterBroadcast.screenBroadcast).
 */
public class ScreenStatusReceiver extends BroadcastReceiver {
    private CallBack callBack;

    public ScreenStatusReceiver(CallBack callBack) {
        this.callBack = callBack;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if (Intent.ACTION_SCREEN_ON.equals(action)) {
            callBack.onScreenStatusChanged(new ScreenStatusEventMessage(ServiceState.screen_on));
        } else if (Intent.ACTION_SCREEN_OFF.equals(action)) {
            callBack.onScreenStatusChanged(new ScreenStatusEventMessage(ServiceState.screen_off));
        }
    }

    public interface CallBack {
        void onScreenStatusChanged(ScreenStatusEventMessage message);
    }
}
