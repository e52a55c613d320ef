package com.zenrivio.anytrans.hostpot;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.net.NetworkInfo;
import android.net.NetworkRequest;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.net.wifi.WifiNetworkSpecifier;
import android.net.wifi.p2p.WifiP2pGroup;
import android.net.wifi.p2p.WifiP2pManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.provider.Settings;
import android.text.TextUtils;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.eventbus.HostPotOpenSuccess;
import com.zenrivio.anytrans.eventbus.HotSportConnectFailed;
import com.zenrivio.anytrans.eventbus.HotSportConnectStatus;
import com.zenrivio.anytrans.eventbus.HotSportConnecting;
import com.zenrivio.anytrans.eventbus.OpenHotSport;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.protocol.taskenum.TaskEnum;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.Map;

/**
 * Phone-to-phone link without a shared router.
 * Host side: on OpenHotSport a Wi-Fi Direct group is created (owner address 192.168.49.1);
 * wifiP2pGroup holds it until stopHostPot. A system hotspot is also reported through
 * getWifiApConfig/isWifiApEnabled where the platform still allows reading it.
 * Joining side: checkQR joins the network named by a "WIFI:T:WPA;S:ssid;P:password;..." code and
 * posts HotSportConnecting, then HotSportConnectStatus (succeed or failed) and, on failure,
 * HotSportConnectFailed. When Wi-Fi is off on Android 10+, the Wi-Fi panel is opened for result
 * REQUEST_WIFI_PANEL and the caller hands the result back through connectPhoneForActivityResult.
 */
public class HostPotManager {

    private static final String TAG = HostPotManager.class.getName();
    public static final int REQUEST_WIFI_PANEL = 188;
    private static final long CONNECT_TIMEOUT_MS = 30 * 1000;
    private static final int GROUP_INFO_RETRIES = 10;
    private static final long GROUP_INFO_INTERVAL_MS = 500;

    private static volatile HostPotManager instance;

    public WifiP2pGroup wifiP2pGroup;

    private final Context context;
    private final WifiManager wifiManager;
    private final ConnectivityManager connectivityManager;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable connectTimeout = () -> onConnectResult(false);

    private WifiP2pManager p2pManager;
    private WifiP2pManager.Channel p2pChannel;
    private String pendingSsid;
    private String pendingPassword;
    private boolean checking;
    private BroadcastReceiver wifiStateReceiver;
    private ConnectivityManager.NetworkCallback networkCallback;

    public static HostPotManager getInstance() {
        if (instance == null) {
            synchronized (HostPotManager.class) {
                if (instance == null) {
                    instance = new HostPotManager();
                }
            }
        }
        return instance;
    }

    private HostPotManager() {
        context = MainApplication.getContext();
        wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        EventBus.getDefault().register(this);
    }

    /**
     * The configuration of the network this phone hosts: the Wi-Fi Direct group when one is open,
     * otherwise the system hotspot configuration, or null when it cannot be read.
     */
    public WifiConfiguration getWifiApConfig() {
        WifiP2pGroup group = wifiP2pGroup;
        if (group != null) {
            WifiConfiguration configuration = new WifiConfiguration();
            configuration.SSID = group.getNetworkName();
            configuration.preSharedKey = group.getPassphrase();
            return configuration;
        }
        try {
            Method method = wifiManager.getClass().getMethod("getWifiApConfiguration");
            return (WifiConfiguration) method.invoke(wifiManager);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * True while this phone hosts a Wi-Fi Direct group or the system hotspot is on.
     */
    public boolean isWifiApEnabled() {
        if (wifiP2pGroup != null) {
            return true;
        }
        try {
            Method method = wifiManager.getClass().getMethod("isWifiApEnabled");
            return (Boolean) method.invoke(wifiManager);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Joins the network in a scanned hotspot code. hasPermission is true when the user already
     * agreed to the pairing on another channel (Bluetooth); a scanned code is itself the user's
     * choice, so both join the same way.
     */
    public void checkQR(Activity activity, String qrCode, boolean hasPermission) {
        Map<String, String> fields = parseWifiQR(qrCode);
        String ssid = fields.get("S");
        if (TextUtils.isEmpty(ssid)) {
            LogMessagerUtil.logERROR(TAG, "hotspot code without ssid");
            EventBusSendMsg.post(new HotSportConnectFailed());
            return;
        }
        pendingSsid = ssid;
        pendingPassword = fields.get("P");
        LogMessagerUtil.logDebug(TAG, "join hotspot, agreed before: " + hasPermission);
        if (!wifiManager.isWifiEnabled()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                activity.startActivityForResult(new Intent(Settings.Panel.ACTION_WIFI), REQUEST_WIFI_PANEL);
                return;
            }
            wifiManager.setWifiEnabled(true);
            stopCheckWifiListener();
            checking = true;
            handler.postDelayed(connectTimeout, CONNECT_TIMEOUT_MS);
            registerWifiEnabledReceiver();
            return;
        }
        connect(pendingSsid, pendingPassword);
    }

    /**
     * Continues a join that waited for the Wi-Fi panel. Fails when Wi-Fi is still off.
     */
    public void connectPhoneForActivityResult(Activity activity) {
        if (TextUtils.isEmpty(pendingSsid)) {
            return;
        }
        if (!wifiManager.isWifiEnabled()) {
            pendingSsid = null;
            pendingPassword = null;
            reportFailed();
            return;
        }
        connect(pendingSsid, pendingPassword);
    }

    /**
     * Stops waiting for the join result; a network already joined stays joined.
     */
    public void stopCheckWifiListener() {
        checking = false;
        handler.removeCallbacks(connectTimeout);
        unregisterWifiStateReceiver();
    }

    /**
     * Closes the Wi-Fi Direct group this phone hosts and leaves a network joined through checkQR.
     */
    public void stopHostPot() {
        stopCheckWifiListener();
        releaseJoinedNetwork();
        if (wifiP2pGroup != null && p2pManager != null && p2pChannel != null) {
            p2pManager.removeGroup(p2pChannel, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    LogMessagerUtil.logDebug(TAG, "p2p group removed");
                }

                @Override
                public void onFailure(int reason) {
                    LogMessagerUtil.logERROR(TAG, "remove p2p group failed:" + reason);
                }
            });
        }
        wifiP2pGroup = null;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(OpenHotSport openHotSport) {
        openHostPot();
    }

    private void openHostPot() {
        if (wifiP2pGroup != null) {
            EventBus.getDefault().post(new HostPotOpenSuccess());
            return;
        }
        if (!ensureP2p()) {
            return;
        }
        try {
            p2pManager.createGroup(p2pChannel, new WifiP2pManager.ActionListener() {
                @Override
                public void onSuccess() {
                    requestGroupInfo(GROUP_INFO_RETRIES);
                }

                @Override
                public void onFailure(int reason) {
                    LogMessagerUtil.logERROR(TAG, "create p2p group failed:" + reason);
                    if (reason == WifiP2pManager.BUSY) {
                        requestGroupInfo(GROUP_INFO_RETRIES);
                    }
                }
            });
        } catch (SecurityException e) {
            LogMessagerUtil.logERROR(TAG, "create p2p group ex:" + e.getMessage());
        }
    }

    private void requestGroupInfo(int retries) {
        try {
            p2pManager.requestGroupInfo(p2pChannel, group -> {
                if (group != null && group.isGroupOwner()) {
                    wifiP2pGroup = group;
                    EventBus.getDefault().post(new HostPotOpenSuccess());
                } else if (retries > 0) {
                    handler.postDelayed(() -> requestGroupInfo(retries - 1), GROUP_INFO_INTERVAL_MS);
                } else {
                    LogMessagerUtil.logERROR(TAG, "p2p group not formed");
                }
            });
        } catch (SecurityException e) {
            LogMessagerUtil.logERROR(TAG, "request p2p group ex:" + e.getMessage());
        }
    }

    private boolean ensureP2p() {
        if (p2pManager == null) {
            p2pManager = (WifiP2pManager) context.getSystemService(Context.WIFI_P2P_SERVICE);
            if (p2pManager == null) {
                return false;
            }
            p2pChannel = p2pManager.initialize(context, Looper.getMainLooper(), null);
        }
        return p2pChannel != null;
    }

    private void connect(String ssid, String password) {
        stopCheckWifiListener();
        releaseJoinedNetwork();
        EventBusSendMsg.post(new HotSportConnecting());
        checking = true;
        handler.postDelayed(connectTimeout, CONNECT_TIMEOUT_MS);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            connectWithSpecifier(ssid, password);
        } else {
            connectWithConfiguration(ssid, password);
        }
    }

    private void connectWithSpecifier(String ssid, String password) {
        WifiNetworkSpecifier.Builder builder = new WifiNetworkSpecifier.Builder().setSsid(ssid);
        if (!TextUtils.isEmpty(password)) {
            builder.setWpa2Passphrase(password);
        }
        NetworkRequest request = new NetworkRequest.Builder()
                .addTransportType(NetworkCapabilities.TRANSPORT_WIFI)
                .removeCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
                .setNetworkSpecifier(builder.build())
                .build();
        networkCallback = new ConnectivityManager.NetworkCallback() {
            @Override
            public void onAvailable(Network network) {
                connectivityManager.bindProcessToNetwork(network);
                handler.post(() -> onConnectResult(true));
            }

            @Override
            public void onUnavailable() {
                handler.post(() -> onConnectResult(false));
            }
        };
        connectivityManager.requestNetwork(request, networkCallback);
    }

    @SuppressWarnings("deprecation")
    private void connectWithConfiguration(String ssid, String password) {
        WifiConfiguration configuration = new WifiConfiguration();
        configuration.SSID = "\"" + ssid + "\"";
        if (TextUtils.isEmpty(password)) {
            configuration.allowedKeyManagement.set(WifiConfiguration.KeyMgmt.NONE);
        } else {
            configuration.preSharedKey = "\"" + password + "\"";
        }
        int networkId = wifiManager.addNetwork(configuration);
        if (networkId == -1) {
            onConnectResult(false);
            return;
        }
        registerWifiStateReceiver(ssid);
        wifiManager.disconnect();
        wifiManager.enableNetwork(networkId, true);
        wifiManager.reconnect();
    }

    @SuppressWarnings("deprecation")
    private void registerWifiStateReceiver(String ssid) {
        unregisterWifiStateReceiver();
        wifiStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                NetworkInfo networkInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
                if (networkInfo == null || !networkInfo.isConnected()) {
                    return;
                }
                WifiInfo wifiInfo = wifiManager.getConnectionInfo();
                if (wifiInfo != null && ("\"" + ssid + "\"").equals(wifiInfo.getSSID())) {
                    onConnectResult(true);
                }
            }
        };
        context.registerReceiver(wifiStateReceiver, new IntentFilter(WifiManager.NETWORK_STATE_CHANGED_ACTION));
    }

    private void registerWifiEnabledReceiver() {
        unregisterWifiStateReceiver();
        wifiStateReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                int state = intent.getIntExtra(WifiManager.EXTRA_WIFI_STATE, WifiManager.WIFI_STATE_UNKNOWN);
                if (state == WifiManager.WIFI_STATE_ENABLED && !TextUtils.isEmpty(pendingSsid)) {
                    connect(pendingSsid, pendingPassword);
                }
            }
        };
        context.registerReceiver(wifiStateReceiver, new IntentFilter(WifiManager.WIFI_STATE_CHANGED_ACTION));
    }

    private void unregisterWifiStateReceiver() {
        if (wifiStateReceiver != null) {
            try {
                context.unregisterReceiver(wifiStateReceiver);
            } catch (IllegalArgumentException e) {
                LogMessagerUtil.logERROR(TAG, "unregister wifi receiver ex:" + e.getMessage());
            }
            wifiStateReceiver = null;
        }
    }

    private void releaseJoinedNetwork() {
        if (networkCallback != null) {
            try {
                connectivityManager.unregisterNetworkCallback(networkCallback);
            } catch (IllegalArgumentException e) {
                LogMessagerUtil.logERROR(TAG, "release network ex:" + e.getMessage());
            }
            networkCallback = null;
            connectivityManager.bindProcessToNetwork(null);
        }
    }

    private void onConnectResult(boolean success) {
        if (!checking) {
            return;
        }
        stopCheckWifiListener();
        pendingSsid = null;
        pendingPassword = null;
        if (success) {
            HotSportConnectStatus status = new HotSportConnectStatus();
            status.setStatus(TaskEnum.succeed);
            EventBusSendMsg.post(status);
        } else {
            releaseJoinedNetwork();
            reportFailed();
        }
    }

    private void reportFailed() {
        HotSportConnectStatus status = new HotSportConnectStatus();
        status.setStatus(TaskEnum.failed);
        EventBusSendMsg.post(status);
        EventBusSendMsg.post(new HotSportConnectFailed());
    }

    /**
     * Splits a Wi-Fi QR code ("WIFI:T:WPA;S:name;P:secret;;") into its fields, honouring the
     * backslash escapes of the format.
     */
    static Map<String, String> parseWifiQR(String qrCode) {
        Map<String, String> fields = new HashMap<>();
        if (qrCode == null) {
            return fields;
        }
        String body = qrCode.startsWith("WIFI:") ? qrCode.substring("WIFI:".length()) : qrCode;
        StringBuilder field = new StringBuilder();
        boolean escaped = false;
        for (int i = 0; i <= body.length(); i++) {
            char c = i < body.length() ? body.charAt(i) : ';';
            if (escaped) {
                field.append(c);
                escaped = false;
            } else if (c == '\\') {
                escaped = true;
            } else if (c == ';') {
                addField(fields, field.toString());
                field.setLength(0);
            } else {
                field.append(c);
            }
        }
        return fields;
    }

    private static void addField(Map<String, String> fields, String field) {
        int colon = field.indexOf(':');
        if (colon > 0 && !fields.containsKey(field.substring(0, colon))) {
            fields.put(field.substring(0, colon), field.substring(colon + 1));
        }
    }
}
