package com.zenrivio.anytrans.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.zenrivio.anytrans.config.RemoteServerConfig;
import com.zenrivio.anytrans.eventbus.FactoryResetMessage;
import com.zenrivio.anytrans.model.connection.InternetObserver;
import com.zenrivio.anytrans.model.connection.NetWorkChangeNotifyManager;
import com.zenrivio.anytrans.util.SavePreference;
import com.zenrivio.commonsharelib.CustomObserver;
import com.zenrivio.serverlib.websocket.ServiceState;
import com.zenrivio.serverlib.websocket.ConnectionManager;
import com.zenrivio.serverlib.websocket.NotifyConnectData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ReceiversTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void screenOnAndOffReachTheCallbackAsServiceStates() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> states = new ArrayList<>();
        RegisterBroadcast broadcasts = new RegisterBroadcast(host, message -> states.add(message.getServiceState()));
        broadcasts.register();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        assertEquals(List.of(ServiceState.screen_off, ServiceState.screen_on), states);

        broadcasts.unregister();
        app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertEquals(2, states.size());
    }

    @Test
    public void networkChangeNotifiesTheInternetObservers() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RegisterBroadcast broadcasts = new RegisterBroadcast(host, message -> { });
        broadcasts.register();
        int[] notified = new int[1];
        InternetObserver observer = new InternetObserver(info -> notified[0]++);
        NetWorkChangeNotifyManager.getInstance().attacth(observer);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ShadowLooper.idleMainLooper();
        NetWorkChangeNotifyManager.getInstance().detach(observer);
        broadcasts.unregister();
        assertEquals(1, notified[0]);
    }

    @Test
    public void usbUnplugDisconnectsOnlyAUsbConnection() {
        List<NotifyConnectData> seen = new ArrayList<>();
        ConnectionManager.getInstance().setConnectionObserver(new CustomObserver<>(seen::add));
        NotifyConnectData usb = new NotifyConnectData();
        usb.setConnect(true);
        usb.setCode("801");
        RemoteServerConfig.getInstance().updateRemoteWifiConncetionData(usb);

        Intent plugged = new Intent("android.hardware.usb.action.USB_STATE").setPackage(app.getPackageName()).putExtra("connected", true);
        app.sendBroadcast(plugged);
        ShadowLooper.idleMainLooper();
        assertTrue(seen.isEmpty());

        Intent unplugged = new Intent("android.hardware.usb.action.USB_STATE").setPackage(app.getPackageName()).putExtra("connected", false);
        app.sendBroadcast(unplugged);
        ShadowLooper.idleMainLooper();
        assertEquals(1, seen.size());
        assertFalse(seen.get(0).isConnect());
        assertEquals("801", seen.get(0).getCode());
        ConnectionManager.getInstance().setConnectionObserver(null);
    }

    public static class ResetWatcher {
        int resets;

        @Subscribe
        public void onEvent(FactoryResetMessage message) {
            resets++;
        }
    }

    @Test
    public void deviceAdminEnabledStartsTheWipeOnlyWhenAsked() {
        ResetWatcher watcher = new ResetWatcher();
        EventBus.getDefault().register(watcher);
        Intent enabled = new Intent(DeviceAdminReceiver.ACTION_DEVICE_ADMIN_ENABLED).setComponent(new ComponentName(app, AdminReceiver.class));
        app.sendBroadcast(enabled);
        ShadowLooper.idleMainLooper();
        assertEquals(0, watcher.resets);

        SavePreference.save(app, "wipe", true);
        app.sendBroadcast(enabled);
        ShadowLooper.idleMainLooper();
        EventBus.getDefault().unregister(watcher);
        assertEquals(1, watcher.resets);
    }
}
