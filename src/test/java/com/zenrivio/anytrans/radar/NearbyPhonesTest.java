package com.zenrivio.anytrans.radar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.View;

import com.google.gson.Gson;
import com.zenrivio.anytrans.AppStart;
import com.zenrivio.anytrans.LoopbackPhone;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.daemonservice.ConnectionDeviceManager;
import com.zenrivio.anytrans.daemonservice.RadarService;
import com.zenrivio.anytrans.eventbus.RemoveDeviceFromUIMessage;
import com.zenrivio.anytrans.model.connection.NetWorkChangeNotifyManager;
import com.zenrivio.anytrans.net.IntManager;
import com.zenrivio.anytrans.view.activity.MainActivity;
import com.zenrivio.anytrans.view.connect.RadarScanActivity;
import com.zenrivio.anytrans.widget.CircleProgressView;
import com.zenrivio.anytrans.widget.radar.IconSize;
import com.zenrivio.anytrans.widget.radar.WaterRippleView;
import com.zenrivio.protocol.WifiConnectionData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class NearbyPhonesTest {
    private ActivityController<?> screen;
    private final List<Object> events = new CopyOnWriteArrayList<>();

    @After
    public void closeTheApp() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    @Subscribe
    public void onEvent(WifiConnectionData found) {
        events.add(found);
    }

    @Subscribe
    public void onEvent(RemoveDeviceFromUIMessage gone) {
        events.add(gone);
    }

    /**
     * A nearby phone answers the radar: this phone adds it, introduces itself to it (/adddevice),
     * and later checks that it is still there (/checkonline); a phone that stopped answering is
     * removed.
     */
    @Test
    public void answeringPhoneIsAddedIntroducedAndCheckedOnline() throws Exception {
        LoopbackPhone.onWifi("phone0000000d");
        LoopbackPhone.startServers();
        screen = AppStart.launch(MainActivity.class, new Intent());
        EventBus.getDefault().register(this);

        WifiConnectionData nearby = answer("phone-near", "Near phone", "127.0.0.1:8099");
        WifiConnectionData gone = answer("phone-gone", "Gone phone", "127.0.0.1:9");
        for (int i = 0; i < 750 && !(ConnectionDeviceManager.getInstance().deviceOnline("phone-near")
                && ConnectionDeviceManager.getInstance().deviceOnline("phone-gone")); i++) {
            Thread.sleep(20);
        }
        assertTrue(ConnectionDeviceManager.getInstance().deviceOnline("phone-near"));
        assertTrue(ConnectionDeviceManager.getInstance().deviceOnline("phone-gone"));

        // The introduction reached the near phone's server, which added this phone in turn.
        String self = ServerConfig.getInstance().getServiceId();
        for (int i = 0; i < 750 && !ConnectionDeviceManager.getInstance().deviceOnline(self); i++) {
            Thread.sleep(20);
        }
        assertEquals("127.0.0.1:8099", ConnectionDeviceManager.getInstance().getDeviceByDeviceId(self).getIp());

        long silent = System.currentTimeMillis() - 11000;
        ConnectionDeviceManager.getInstance().getDeviceByDeviceId("phone-near").setUpdateTime(silent);
        ConnectionDeviceManager.getInstance().getDeviceByDeviceId("phone-gone").setUpdateTime(silent);
        ConnectionDeviceManager.getInstance().refreshDevices();
        RemoveDeviceFromUIMessage removed = null;
        WifiConnectionData near = ConnectionDeviceManager.getInstance().getDeviceByDeviceId("phone-near");
        for (int i = 0; i < 750 && (removed == null || near.getUpdateTime() <= silent); i++) {
            ShadowLooper.idleMainLooper();
            for (Object event : events) {
                if (event instanceof RemoveDeviceFromUIMessage) {
                    removed = (RemoveDeviceFromUIMessage) event;
                }
            }
            Thread.sleep(20);
        }
        assertNotNull(removed);
        assertEquals("phone-gone", removed.getWifiConnectionData().getDeviceId());
        ConnectionDeviceManager.getInstance().refreshDevices();
        assertFalse(ConnectionDeviceManager.getInstance().deviceOnline("phone-gone"));
        assertTrue(ConnectionDeviceManager.getInstance().deviceOnline("phone-near"));
        assertTrue(near.getUpdateTime() > silent);
    }

    /**
     * The connect countdown of the radar times out after its count; started again after a
     * timeout, after a stop (connected) or while it runs, it counts once from the beginning.
     */
    @Test
    public void connectCountdownStartsAgainFromTheBeginning() {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        View connectView = View.inflate(host, R.layout.view_center_radar, null);
        host.setContentView(connectView);
        CircleProgressView countdown = connectView.findViewById(R.id.circle_anim);
        int[] timeouts = new int[1];
        CircleProgressView.CallBack timedOut = () -> timeouts[0]++;
        // A count of 3 ticks at 0, 1 and 2 s and times out at the third; the checks fall between ticks.
        countdown.setMaxCount(3);
        countdown.startAnim(timedOut);
        ShadowLooper.idleMainLooper(2500, TimeUnit.MILLISECONDS);
        assertEquals(1, timeouts[0]);

        countdown.startAnim(timedOut);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(1, timeouts[0]);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(2, timeouts[0]);

        countdown.startAnim(timedOut);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        countdown.stopAnim();
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertEquals(2, timeouts[0]);

        countdown.startAnim(timedOut);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        countdown.startAnim(timedOut);
        ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
        assertEquals(2, timeouts[0]);
        ShadowLooper.idleMainLooper(1000, TimeUnit.MILLISECONDS);
        assertEquals(3, timeouts[0]);
        ShadowLooper.idleMainLooper(5000, TimeUnit.MILLISECONDS);
        assertEquals(3, timeouts[0]);
    }

    /** A network change after the radar screen closed leaves the found phones alone. */
    @Test
    public void closedRadarScreenIgnoresANewWifi() throws Exception {
        LoopbackPhone.onWifi("phone0000000e");
        AppStart.launch(RadarScanActivity.class, new Intent()).pause().stop().destroy();
        WifiConnectionData near = new WifiConnectionData();
        near.setDeviceId("phone-near");
        near.setDeviceName("Near phone");
        RadarService.devices.put("phone-near", near);

        joinOtherWifi();
        assertTrue("found phones: " + RadarService.devices.keySet(), RadarService.devices.containsKey("phone-near"));
    }

    /** More phones than the radar has free spots for all get one; a new Wi-Fi leaves only this phone. */
    @Test
    public void fullRadarShowsEveryPhoneAndANewWifiLeavesOnlyThisPhone() throws Exception {
        LoopbackPhone.onWifi("phone0000000f");
        screen = AppStart.launch(RadarScanActivity.class, new Intent());
        WaterRippleView view = screen.get().findViewById(R.id.radar_view);
        int before = view.getDevicesCount();
        for (int i = 0; i < 60; i++) {
            WifiConnectionData found = new WifiConnectionData();
            found.setDeviceId("phone-" + i);
            found.setDeviceName("Phone " + i);
            RadarService.devices.put(found.getDeviceId(), found);
            EventBus.getDefault().post(found);
        }
        assertEquals(before + 60, view.getDevicesCount());

        joinOtherWifi();
        Map<WifiConnectionData, IconSize> shown = ReflectionHelpers.getField(view, "devices");
        assertEquals(1, shown.size());
        assertTrue(shown.values().iterator().next().mine);
    }

    private static void joinOtherWifi() {
        WifiInfo other = ShadowWifiInfo.newInstance();
        shadowOf(other).setSSID("\"Other\"");
        shadowOf((WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(other);
        IntManager.getInstance().updateWhenInternetOnchanged();
        NetWorkChangeNotifyManager.getInstance().InternetStateChanged();
    }

    /** The radar answer of a nearby phone, sent to this phone's radar port. */
    private static WifiConnectionData answer(String deviceId, String name, String ip) throws Exception {
        WifiConnectionData data = new WifiConnectionData();
        data.setDeviceId(deviceId);
        data.setDeviceName(name);
        data.setIp(ip);
        data.setPlatform("Android");
        byte[] bytes = new Gson().toJson(data).getBytes();
        try (DatagramSocket socket = new DatagramSocket(0, InetAddress.getByName("127.0.0.2"))) {
            socket.send(new DatagramPacket(bytes, bytes.length, InetAddress.getByName("127.0.0.1"),
                    ServerConfig.getInstance().getRaderPort()));
        }
        return data;
    }
}
