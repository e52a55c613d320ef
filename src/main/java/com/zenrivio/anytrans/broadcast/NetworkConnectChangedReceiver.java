/*
 * Reacts to every broadcast it receives without checking the action. IntManager is updated first,
 * and then NetWorkChangeNotifyManager is told the internet state changed.
 */
package com.zenrivio.anytrans.broadcast;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenrivio.anytrans.model.connection.NetWorkChangeNotifyManager;
import com.zenrivio.anytrans.net.IntManager;

public class NetworkConnectChangedReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        IntManager.getInstance().updateWhenInternetOnchanged();
        NetWorkChangeNotifyManager.getInstance().InternetStateChanged();

    }

}
