/*
 * Holds process-wide settings in one lazily created singleton. It keeps fixed HTTP, socket and
 * rader ports, and an app version read once when the singleton is built. The device name, service
 * id, tree URI and secondary SD card path are each filled on first read from a device helper or
 * RecordUtil and then cached. The IP is asked of IntManager on each getIp call, and the address
 * helpers join it with a port or return null when no IP is known. A counter hands out increasing
 * request codes for APK installs.
 */
package com.zenrivio.anytrans.config;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.model.connection.AndroidInternetInfo;
import com.zenrivio.anytrans.model.connection.InternetType;
import com.zenrivio.anytrans.model.connection.ServiceId;
import com.zenrivio.anytrans.model.device.AndroidDeviceInfo;
import com.zenrivio.anytrans.model.device.DeviceStorage;
import com.zenrivio.anytrans.model.file.secondarysdcard.RecordUtil;
import com.zenrivio.anytrans.net.IntManager;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;

import java.util.ArrayList;
import java.util.concurrent.atomic.AtomicInteger;

import misavik.util.TextUtil;

public class ServerConfig {
    private static final String TAG = ServerConfig.class.getName();
    private static volatile ServerConfig instance;

    private ServerConfig() {
        this.appStartTime = 0L;
        this.ip = null;
        this.deviceName = "";
        this.version = null;
        this.treeUri = null;
        this.serviceId = null;
        this.secondarySdcardPath = null;
        // The first call to nextInstallApkRequestCode returns 1001, then 1002, and so on. The
        // counter wraps negative after Integer.MAX_VALUE.
        this.counter = new AtomicInteger(1000);
        this.version = this.getApplicationVersion();
    }

    private long appStartTime;

    public long getAppStartTime() {
        return this.appStartTime;
    }

    public void setAppStartTime(long value) {
        this.appStartTime = value;
    }

    private String deviceName;

    /**
     * The name from AndroidDeviceInfo is cached only when non-empty; an empty or null result
     * leaves the lookup to run again on the next call.
     */
    public String getDeviceName() {
        if (!TextUtil.isEmpty(this.deviceName)) {
            return this.deviceName;
        }
        this.deviceName = new AndroidDeviceInfo().getDeviceName();
        return this.deviceName;
    }

    public String getDeviceId() {
        return this.getServiceId();
    }

    /**
     * Double-checked locking: the volatile field lets threads skip the lock once the instance is
     * published, and the second null check inside the lock keeps two racing threads from each
     * building an instance.
     */
    public static ServerConfig getInstance() {
        if (instance == null) {
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    instance = new ServerConfig();
                }
            }
        }
        return instance;
    }

    /**
     * The AtomicInteger makes each concurrent caller get a distinct code.
     */
    public int nextInstallApkRequestCode() {
        return counter.incrementAndGet();
    }

    private String secondarySdcardPath = null;
    private AtomicInteger counter = new AtomicInteger(1000);

    /**
     * Tries the cached value, then the value RecordUtil holds under "secondary_sdcard_path", and
     * if both are empty runs a DeviceStorage SD card scan whose list is not kept here. The field
     * is returned as it stands after these steps, so it can still be null or empty.
     */
    public String getSecondarySdcardPath() {
        if (TextUtils.isEmpty(secondarySdcardPath)) {
            secondarySdcardPath = RecordUtil.getInstance().read(MainApplication.getContext(), "secondary_sdcard_path");
            if (TextUtils.isEmpty(secondarySdcardPath)) {
                DeviceStorage deviceStorage = new DeviceStorage();
                deviceStorage.getSdcardList(new ArrayList<>());
            }
        }
        return secondarySdcardPath;
    }

    public void setSecondarySdcardPath(String secondarySdcardPath) {
        this.secondarySdcardPath = secondarySdcardPath;
    }


    public String getIpWithPort() {
        String ip = this.getIp();
        if (TextUtil.isEmpty(ip)) {
            return null;
        }
        return ip + ":" + port;
    }


    private String ip;

    /**
     * When IntManager has info but no IP yet, it asks IntManager to refresh and re-reads the info
     * before deciding. The field is overwritten only while the connection type is Wi-Fi, so on
     * another type, or when IntManager has no info, the last Wi-Fi IP or the value from setIp is
     * returned, possibly null.
     */
    public String getIp() {
        AndroidInternetInfo androidInternetInfo = IntManager.getInstance().getAndroidInternetInfo();
        if (androidInternetInfo != null) {
            if (androidInternetInfo.ip == null) {
                IntManager.getInstance().updateWhenInternetOnchanged();
                androidInternetInfo = IntManager.getInstance().getAndroidInternetInfo();
                IntManager.getInstance().updateHotSport();
            }
            if (androidInternetInfo.internetType == InternetType.TYPE_WIFI) {
                ip = androidInternetInfo.ip;
            }
        }
        return ip;
    }

    public void setIp(String ip) {
        this.ip = ip;
    }

    private final String port = "8099";

    public String getPort() {
        return port;
    }

    private String version = null;

    public String getVersion() {
        return version;
    }

    private String treeUri = null;

    public String getTreeUri() {
        // RecordUtil is read only while the cached value is empty; once set, the value is returned
        // without touching storage.
        if (TextUtils.isEmpty(treeUri)) {
            treeUri = RecordUtil.getInstance().read(MainApplication.getContext());
        }
        return treeUri;
    }

    public void setTreeUri(String treeUri) {
        this.treeUri = treeUri;
    }

    public String getServiceId() {
        // Generated through ServiceId on first use and then reused, so getDeviceId and
        // getServiceId return the same value while it stays non-empty.
        if (TextUtils.isEmpty(serviceId)) {
            serviceId = new ServiceId().getServiceId();
        }
        return serviceId;
    }

    public String GetIpAndPortCombinedString() {
        String ip = this.getIp();
        if (TextUtils.isEmpty(ip)) {
            return null;
        }

        return new StringBuilder(ip).append(":").append(port).toString();
    }


    private String serviceId = null;


    public static boolean toastContact = false;

    public String getSocketPort() {
        return socketPort;
    }

    private final String socketPort = "8899";

    public String getSocketIp() {
        String ip = getIp();
        if (TextUtils.isEmpty(ip)) {
            return null;
        }
        return new StringBuilder(ip).append(":").append(socketPort).toString();
    }

    private String getApplicationVersion() {
        String versionName = "0.0.0.0";
        try {
            Context context = MainApplication.getContext();
            if (context == null) {
                LogMessagerUtil.logERROR(TAG, "get app version context is null");
                return versionName;
            }
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            LogMessagerUtil.logERROR(TAG, "get app version:" + e.getMessage());
            e.printStackTrace();
        } catch (NullPointerException ex) {
            LogMessagerUtil.logERROR(TAG, "get app version null ex:" + ex.getMessage());
        }
        return versionName;
    }

    private final int raderPort = 6000;

    public int getRaderPort() {
        return raderPort;
    }

}
