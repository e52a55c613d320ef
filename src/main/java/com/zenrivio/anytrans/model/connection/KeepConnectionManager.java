/*
 * Keeps the Wi-Fi link and the CPU awake while the app serves connections. acquireLock takes a
 * high-performance Wi-Fi lock and a partial wake lock, and releaseLock frees whichever of them is
 * held. One shared instance keeps both locks in fields, so acquiring and releasing should go
 * through getInstance. It can also ask the system to exempt the app from battery optimization.
 */
package com.zenrivio.anytrans.model.connection;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import com.zenrivio.anytrans.MainApplication;

public class KeepConnectionManager {
    private WifiManager.WifiLock wifiLock;
    /**
     * volatile lets the double-checked locking in getInstance publish a fully built instance to
     * other threads.
     */
    private static volatile KeepConnectionManager instance;

    public static KeepConnectionManager getInstance() {
        if (instance == null) {
            synchronized (KeepConnectionManager.class) {
                if (instance == null) {
                    instance = new KeepConnectionManager();
                }
            }
        }
        return instance;
    }


    public void acquireLock() {
        Context context = MainApplication.getContext().getApplicationContext();
        acquireLock(context);
        keepCpuRunning(context);
    }

    /**
     * WifiLock 这里就是为了保持Wi - Fi连接不断开
     */
    public void acquireLock(Context context) {

        WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);

        // Each call creates a new lock and overwrites the field, so releaseLock reaches only the
        // latest one.
        wifiLock = wifi.createWifiLock(WifiManager.WIFI_MODE_FULL_HIGH_PERF, "VendorWiFiTag");//创建一个Wifilock

        wifiLock.acquire();
    }

    public void addPowerSaveWhitelistApp(Context context) {
        String name = context.getPackageName();
        Intent intent = new Intent();
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            boolean isIgnoring = powerManager.isIgnoringBatteryOptimizations(name);
            if (!isIgnoring) {
                intent.setAction(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS);
                // The request screen appears only on API 23 and above and only when the app is not
                // already exempt; FLAG_ACTIVITY_NEW_TASK allows starting it from a non-activity
                // context.
                intent.setData(Uri.parse("package:" + name));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(intent);
            }
        }
    }

    PowerManager.WakeLock wakeLock;

    public void keepCpuRunning(Context context) {

        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        // PARTIAL_WAKE_LOCK keeps the CPU running while the screen may turn off, and acquire
        // without a timeout holds it until releaseLock.
        wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK
                | PowerManager.ON_AFTER_RELEASE, "VendorCpuTag");
        wakeLock.acquire();

    }

    public void releaseLock() {


        // A lock that is not held is left in its field unchanged; only a held lock is released and
        // cleared.
        if (wifiLock != null) {
            if (wifiLock.isHeld()) {
                wifiLock.release();// 释放这个锁
                wifiLock = null;
            }
        }

        //WakeLock在使用的时候一定要注意成对使用它的 acquire() 和 release() 方法

        if (wakeLock != null) {
            if (wakeLock.isHeld()) {
                wakeLock.release();// 释放这个锁
                wakeLock = null;
            }
        }
    }


}
