package com.zenrivio.anytrans.broadcast;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.admin.DeviceAdminReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.FrameLayout;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.Wait;
import com.zenrivio.anytrans.eventbus.AppInstallOrUnInstallEventMessage;
import com.zenrivio.anytrans.phone.PhoneMedia;
import com.zenrivio.anytrans.play.audio.AudioPlayProxy;
import com.zenrivio.anytrans.play.audio.PlayManager;
import com.zenrivio.anytrans.view.activity.InstallActivity;
import com.zenrivio.anytrans.view.activity.UninstallActivity;
import com.zenrivio.anytrans.view.play.PlayAudioActivity;
import com.zenrivio.anytrans.viewmodel.manager.AudioViewData;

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
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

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

    /** Stands where the home screen takes the install and uninstall requests of the screens. */
    public static class HomeScreen {
        final List<AppInstallOrUnInstallEventMessage> asked = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(AppInstallOrUnInstallEventMessage message) {
            asked.add(message);
        }
    }

    @Test
    public void appInstalledMovesTheInstallScreenToTheNextApk() throws Exception {
        // Android's URLConnection types files by the platform's MIME table; the JVM's lacks .apk
        URLConnection.setFileNameMap(name -> MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name)));
        Map<String, String> packages = new HashMap<>();
        for (String name : new String[]{"notes", "game"}) {
            File apk = PhoneMedia.file("Restore/apps/" + name + ".apk", 300);
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example." + name;
            Shadows.shadowOf(app.getPackageManager()).setPackageArchiveInfo(apk.getAbsolutePath(), info);
            packages.put(apk.getAbsolutePath(), info.packageName);
        }
        HomeScreen home = new HomeScreen();
        EventBus.getDefault().register(home);
        Robolectric.buildActivity(InstallActivity.class, new Intent().putExtra(InstallActivity.DATA, "/Restore/apps")).setup();
        Wait.until("the first request", () -> home.asked.size() == 1);
        String first = home.asked.get(0).getTarget();

        PackageInfo installed = new PackageInfo();
        installed.packageName = packages.get(first);
        Shadows.shadowOf(app.getPackageManager()).installPackage(installed);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + installed.packageName)));
        Wait.until("the next request", () -> home.asked.size() == 2);
        EventBus.getDefault().unregister(home);
        assertTrue(home.asked.get(1).isInstall());
        assertTrue(packages.containsKey(home.asked.get(1).getTarget()));
        assertNotEquals(first, home.asked.get(1).getTarget());
    }

    @Test
    public void appRemovedMovesTheUninstallScreenToTheNextApp() throws Exception {
        for (String name : new String[]{"notes", "maps"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = "com.example." + name;
            info.versionName = "1.0";
            info.applicationInfo = new ApplicationInfo();
            info.applicationInfo.packageName = info.packageName;
            info.applicationInfo.nonLocalizedLabel = name;
            info.applicationInfo.sourceDir = PhoneMedia.file("app/" + name + ".apk", 100).getAbsolutePath();
            info.applicationInfo.publicSourceDir = info.applicationInfo.sourceDir;
            Shadows.shadowOf(app.getPackageManager()).installPackage(info);
        }
        HomeScreen home = new HomeScreen();
        EventBus.getDefault().register(home);
        ActivityController<UninstallActivity> uninstalling = Robolectric.buildActivity(UninstallActivity.class).setup();
        Wait.until("the first request", () -> home.asked.size() == 1);
        String first = home.asked.get(0).getTarget();
        assertFalse(home.asked.get(0).isInstall());

        Shadows.shadowOf(app.getPackageManager()).removePackage(first);
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_REMOVED, Uri.parse("package:" + first)));
        Wait.until("the next request", () -> home.asked.size() == 2);
        EventBus.getDefault().unregister(home);
        assertFalse(home.asked.get(1).isInstall());
        assertEquals(first.equals("com.example.notes") ? "com.example.maps" : "com.example.notes", home.asked.get(1).getTarget());

        // a closed screen no longer listens for package changes
        uninstalling.pause().stop().destroy();
        assertTrue(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers().stream()
                .noneMatch(r -> r.broadcastReceiver instanceof AppInstallReceiver));
    }

    private static AudioViewData song(String path, String name) {
        String url = new File(Environment.getExternalStorageDirectory(), path).getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        AudioViewData song = new AudioViewData();
        song.setUrl(url);
        song.setName(name);
        song.setArtist("Ann");
        return song;
    }

    /** Taps a button of the music notification as the user would in the notification shade. */
    private void tap(int button) {
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = Shadows.shadowOf(notifications).getAllNotifications().get(0);
        View bar = shown.contentView.apply(app, new FrameLayout(app));
        bar.findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void musicNotificationButtonsDriveThePlayer() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        RegisterBroadcast broadcasts = new RegisterBroadcast(host, message -> { });
        broadcasts.register();
        AudioPlayProxy player = new AudioPlayProxy();
        player.setCurrentPlayList(List.of(song("Music/a.mp3", "First song"), song("Music/b.mp3", "Second song")));
        player.skipPlay(0);
        PlayManager manager = PlayManager.getInstance();
        Wait.until("playing", manager::isPlaying);

        tap(R.id.next_music);
        Wait.until("the next song", () -> manager.isPlaying() && "Second song".equals(manager.getCurrentSong().getName()));
        tap(R.id.play_music);
        Wait.until("paused", () -> !manager.isPlaying());
        tap(R.id.play_music);
        Wait.until("playing", manager::isPlaying);
        tap(R.id.pre_music);
        Wait.until("the previous song", () -> manager.isPlaying() && "First song".equals(manager.getCurrentSong().getName()));

        tap(R.id.name);
        Intent page = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(PlayAudioActivity.class.getName(), page.getComponent().getClassName());
        tap(R.id.close);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue(Shadows.shadowOf(notifications).getAllNotifications().isEmpty());
        assertTrue(manager.isPlaying());
        manager.stop();
        broadcasts.unregister();
    }
}
