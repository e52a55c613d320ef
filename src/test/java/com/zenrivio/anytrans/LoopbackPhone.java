package com.zenrivio.anytrans;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.Settings;

import com.zenrivio.anytrans.daemonservice.ServerService;
import com.zenrivio.anytrans.daemonservice.WebsocketService;
import com.zenrivio.anytrans.net.IntManager;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * This phone on loopback: Wi-Fi connected with the address 127.0.0.1 (the device's network, which
 * Robolectric has not), an ANDROID_ID, and the app's HTTP (8099) and websocket (8899) servers as
 * its services start them. The other side's plain calls go through {@link #client}.
 */
public final class LoopbackPhone {
    public static final String HTTP = "http://127.0.0.1:8099";
    public static final OkHttpClient client = new OkHttpClient.Builder()
            .readTimeout(60, TimeUnit.SECONDS).retryOnConnectionFailure(false).build();
    private static final MediaType JSON = MediaType.get("application/json; charset=utf-8");

    private LoopbackPhone() {
    }

    public static void onWifi(String androidId) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Settings.System.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, androidId);
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        Shadows.shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        WifiInfo info = ShadowWifiInfo.newInstance();
        Shadows.shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        Shadows.shadowOf(info).setSSID("\"Loopback\"");
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        Shadows.shadowOf(wifi).setConnectionInfo(info);
        IntManager.getInstance().updateWhenInternetOnchanged();
    }

    /**
     * Starts the HTTP and websocket servers once per JVM (a test JVM keeps them for its later
     * tests). The ports are fixed, so when another process holds them, this waits until they are
     * free.
     */
    public static void startServers() throws Exception {
        if (System.getProperty("anytrans.test.servers") == null) {
            for (int i = 0; i < 1200 && (listening(8099) || listening(8899)); i++) {
                Thread.sleep(100);
            }
            System.setProperty("anytrans.test.servers", "started");
        }
        if (!listening(8099)) {
            Robolectric.buildService(ServerService.class).create();
        }
        if (!listening(8899)) {
            Robolectric.buildService(WebsocketService.class).create();
        }
        for (int i = 0; i < 400 && !(listening(8099) && listening(8899)); i++) {
            Thread.sleep(25);
        }
    }

    private static boolean listening(int port) {
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress("127.0.0.1", port), 200);
            return true;
        } catch (IOException no) {
            return false;
        }
    }

    public static Response get(String pathAndQuery) throws IOException {
        return client.newCall(new Request.Builder().url(HTTP + pathAndQuery).build()).execute();
    }

    public static Response post(String pathAndQuery, String json) throws IOException {
        return client.newCall(new Request.Builder().url(HTTP + pathAndQuery)
                .post(RequestBody.create(JSON, json)).build()).execute();
    }

    public static String text(Response response) throws IOException {
        try (Response r = response) {
            return r.body().string();
        }
    }
}
