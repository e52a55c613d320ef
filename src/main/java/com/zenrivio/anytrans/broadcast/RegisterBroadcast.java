/*
 * Bundles three activity-scoped receivers, for network changes, task-bar music controls and screen
 * on/off, all created in the constructor. register() subscribes each on the given activity with
 * its own filter, and unregister() removes them. The two calls must come in pairs: unregistering a
 * receiver that is not registered makes unregisterReceiver throw IllegalArgumentException.
 */
package com.zenrivio.anytrans.broadcast;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;

public class RegisterBroadcast {
    private Activity mActivity;
    private NetworkConnectChangedReceiver mNetworkChangeListener;
    private BroadcastReceiver mMusicPlayReceiver;

    private ScreenStatusReceiver mScreenStatusReceiver;

    /**
     * Receivers are created here but not registered yet; only the screen receiver gets the
     * caller's callback.
     */
    public RegisterBroadcast(Activity activity, ScreenStatusReceiver.CallBack callBack) {
        mActivity = activity;
        mNetworkChangeListener = new NetworkConnectChangedReceiver();
        mMusicPlayReceiver = new TaskBarBroadcastReceiver();

        mScreenStatusReceiver = new ScreenStatusReceiver(callBack);
    }

    public void register() {
        internetBroadcast();
        musicPlayBroadcast();

        screenBroadcast();

    }

    public void unregister() {
        // These fields are set in the constructor and never cleared, so the checks always pass and
        // register() must have run on this same activity first.
        if (mNetworkChangeListener != null)
            mActivity.unregisterReceiver(mNetworkChangeListener);

        if (mScreenStatusReceiver != null)
            mActivity.unregisterReceiver(mScreenStatusReceiver);

        if (mMusicPlayReceiver != null)
            mActivity.unregisterReceiver(mMusicPlayReceiver);

    }

    private void internetBroadcast() {
        IntentFilter internetFilter = new IntentFilter();
        internetFilter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        internetFilter.addAction(WifiManager.WIFI_STATE_CHANGED_ACTION); // 监听wifiState状态
        internetFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION); // 监听wifi连接状态
        mActivity.registerReceiver(mNetworkChangeListener, internetFilter);
    }

    private void musicPlayBroadcast() {
        IntentFilter playMusicFilter = new IntentFilter();
        // These strings must equal the actions TaskBarBroadcastReceiver switches on, or the
        // task-bar buttons reach nothing.
        playMusicFilter.addAction("com.zenrivio.anytrans.broadcast.SHOWPLAYPAGE");
        playMusicFilter.addAction("com.zenrivio.anytrans.broadcast.PLAYORSTOP");
        playMusicFilter.addAction("com.zenrivio.anytrans.broadcast.PREMUSIC");
        playMusicFilter.addAction("com.zenrivio.anytrans.broadcast.NEXTMUSIC");
        playMusicFilter.addAction("com.zenrivio.anytrans.broadcast.REMOVE");
        // The overload that takes a flags argument exists from API 26 (O), so older versions fall
        // back to the two-argument form.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mActivity.registerReceiver(mMusicPlayReceiver, playMusicFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            mActivity.registerReceiver(mMusicPlayReceiver, playMusicFilter);
        }
    }

    private void screenBroadcast() {
        IntentFilter screenFilter = new IntentFilter();
        screenFilter.addAction(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_SCREEN_ON);
        // Screen on and off actions reach only receivers registered at runtime, as this one is.
        mActivity.registerReceiver(mScreenStatusReceiver, screenFilter);
    }
}
