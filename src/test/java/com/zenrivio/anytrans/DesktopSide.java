package com.zenrivio.anytrans;

import com.zenrivio.anytrans.daemonservice.ServiceManager;

import org.robolectric.shadows.ShadowLooper;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The desktop client's side of the wire: starts the phone's servers as the app does
 * (ServiceManager, then the started services) and calls them over loopback with OkHttp.
 */
public final class DesktopSide {
    public static final String HTTP = "http://127.0.0.1:8099";
    public static final OkHttpClient CLIENT = new OkHttpClient.Builder()
            .connectTimeout(5, TimeUnit.SECONDS).readTimeout(20, TimeUnit.SECONDS).build();

    private DesktopSide() {
    }

    private static final String CLAIMED = "desktopside.ports.claimed";

    /**
     * Before the app's servers first start in this JVM, waits until no other process (another
     * test run on the same machine) holds 8099 or 8899, so the client reaches this app. A system
     * property marks the JVM, since each test's sandbox may load this class anew.
     */
    public static void claimPorts() throws Exception {
        if (System.getProperty(CLAIMED) != null) {
            return;
        }
        long end = System.currentTimeMillis() + 180000;
        while (!free(8099) || !free(8899)) {
            if (System.currentTimeMillis() > end) {
                throw new IllegalStateException("ports 8099/8899 stay taken by another process");
            }
            Thread.sleep(200);
        }
        System.setProperty(CLAIMED, "yes");
    }

    private static boolean free(int port) {
        try (java.net.ServerSocket socket = new java.net.ServerSocket(port)) {
            return true;
        } catch (IOException e) {
            return false;
        }
    }

    /** Starts the HTTP server (8099), the websocket server (8899) and the heartbeat watch. */
    public static void startServers() throws Exception {
        claimPorts();
        ServiceManager.getInstance().start();
        AppStart.startServices();
        waitPort(8099);
        waitPort(8899);
    }

    public static void waitPort(int port) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try (Socket socket = new Socket()) {
                socket.connect(new InetSocketAddress("127.0.0.1", port), 500);
                return;
            } catch (IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(50);
            }
        }
    }

    /** Code and body of a POST with a JSON body. */
    public static Reply post(String path, String json) throws IOException {
        Request request = new Request.Builder().url(HTTP + path)
                .post(RequestBody.create(MediaType.parse("application/json"), json)).build();
        return call(request);
    }

    public static Reply get(String path) throws IOException {
        return call(new Request.Builder().url(HTTP + path).build());
    }

    public static Reply call(Request request) throws IOException {
        try (Response response = CLIENT.newCall(request).execute()) {
            return new Reply(response.code(), response.body() == null ? "" : response.body().string());
        }
    }

    /** Runs the main looper until the condition holds (the app posts its events there). */
    public static void until(BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("condition not met in 10 s");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    public static final class Reply {
        public final int code;
        public final String body;

        Reply(int code, String body) {
            this.code = code;
            this.body = body;
        }

        @Override
        public String toString() {
            return code + " " + body;
        }
    }
}
