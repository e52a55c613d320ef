package com.zenrivio.serverlib.websocket;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.zenrivio.anytrans.AppStart;
import com.zenrivio.anytrans.DesktopSide;
import com.zenrivio.anytrans.config.RemoteServerConfig;
import com.zenrivio.anytrans.eventbus.WebsocketEvnetMessage;
import com.zenrivio.anytrans.view.activity.MainActivity;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

/**
 * A desktop or browser client on the phone's websocket (8899) of the running app.
 */
@RunWith(RobolectricTestRunner.class)
public class WebsocketWireTest {
    private final BlockingQueue<String> received = new LinkedBlockingQueue<>();
    private WebSocket socket;

    private ActivityController<MainActivity> startApp() throws Exception {
        DesktopSide.claimPorts();
        ActivityController<MainActivity> controller = AppStart.launch(MainActivity.class, new Intent());
        DesktopSide.waitPort(8899);
        // websocket pings keep the socket open (the server drops one silent for 5 s); they are no beat
        socket = DesktopSide.CLIENT.newBuilder().pingInterval(1, TimeUnit.SECONDS).build()
                .newWebSocket(new Request.Builder().url("ws://127.0.0.1:8899/").build(), new WebSocketListener() {
                    @Override
                    public void onMessage(WebSocket webSocket, String text) {
                        received.add(text);
                    }
                });
        return controller;
    }

    @After
    public void close() throws InterruptedException {
        if (socket != null) {
            socket.send(ConnectCode.disConnet);
            // the phone answers once it has posted the disconnect; its events run before the next
            // test, which shares the event bus
            while (!ConnectCode.disConnet.equals(next())) {
                ShadowLooper.idleMainLooper();
            }
            ShadowLooper.idleMainLooper();
            socket.close(1000, "done");
        }
    }

    private String next() throws InterruptedException {
        String message = received.poll(15, TimeUnit.SECONDS);
        if (message == null) {
            throw new AssertionError("no message from the phone in 15 s");
        }
        return message;
    }

    @Test
    public void connectCodesConnectTheAppAndDisconnect300EndsIt() throws Exception {
        startApp();
        String[][] codes = {{"201", "201"}, {"202", "202"}, {"203", "203"}, {"204", "204"}, {"205", "205"},
                {"206", "206"}, {"207", "207"}, {"500", "500"}, {"600", "600"}, {"601", "601"}, {"602", "600"},
                {"603", "601"}, {"700", "700"}, {"800", "800"}, {"801", "801"}, {"802", "800"}, {"803", "801"}};
        for (String[] code : codes) {
            socket.send("133:" + code[0] + ":001");
            assertEquals(code[0], next());
            DesktopSide.until(() -> code[1].equals(RemoteServerConfig.getInstance().getConnectCode())
                    && RemoteServerConfig.getInstance().isConnectState());
            assertEquals("127.0.0.1:8099", RemoteServerConfig.getInstance().getHost());
            socket.send(ConnectCode.beat);
            assertEquals("1", next());
            socket.send(ConnectCode.disConnet);
            assertEquals("300", next());
            DesktopSide.until(() -> !RemoteServerConfig.getInstance().isConnectState());
        }
        socket.send("133:999:001");
        assertEquals("999", next());
        DesktopSide.until(() -> true);
        assertFalse(RemoteServerConfig.getInstance().isConnectState());
    }

    @Test
    public void leavingTheAppPushes901AndComingBackPushes900() throws Exception {
        ActivityController<MainActivity> app = startApp();
        socket.send(ConnectCode.beat);
        assertEquals("1", next());

        app.pause().stop();
        assertEquals(ServiceState.backgroud, next());
        app.restart().resume();
        assertEquals(ServiceState.desk, next());
    }

    @Test
    public void screenOffAndOnPush903And902() throws Exception {
        startApp();
        socket.send(ConnectCode.beat);
        assertEquals("1", next());

        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        ShadowLooper.idleMainLooper();
        assertEquals(ServiceState.screen_off, next());
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        ShadowLooper.idleMainLooper();
        assertEquals(ServiceState.screen_on, next());
    }

    /**
     * The app's own websocket client (a phone-to-phone session asks for it with a client
     * WebsocketEvnetMessage) opens on the other phone's websocket with 500; the 300 that phone
     * sends when its user disconnects ends the session here.
     */
    @Test
    public void theAppsClientConnectsWith500AndA300FromThePeerEndsIt() throws Exception {
        DesktopSide.claimPorts();
        AppStart.launch(MainActivity.class, new Intent());
        DesktopSide.waitPort(8899);
        WebsocketEvnetMessage open = new WebsocketEvnetMessage();
        open.setClient(true);
        open.setUrl("ws://127.0.0.1:8899/heartbeat");
        EventBus.getDefault().post(open);
        DesktopSide.until(() -> "500".equals(RemoteServerConfig.getInstance().getConnectCode())
                && RemoteServerConfig.getInstance().isConnectState());

        // The peer (this app's server) sends 300, which only the client side turns into a disconnect.
        ConnectionManager.getInstance().manulDisConnect();
        DesktopSide.until(() -> !RemoteServerConfig.getInstance().isConnectState());
    }

    @Test
    public void theBeatWatchDisconnectsAClientSilentFor20Seconds() throws Exception {
        startApp();
        socket.send("133:800:001");
        assertEquals("800", next());
        DesktopSide.until(() -> RemoteServerConfig.getInstance().isConnectState());
        long lastMessage = System.currentTimeMillis();

        // the watch (checking every 2 s for a beat in the last 20 s) keeps the client for 10 s
        while (System.currentTimeMillis() - lastMessage < 10000) {
            ShadowLooper.idleMainLooper();
            assertTrue(RemoteServerConfig.getInstance().isConnectState());
            Thread.sleep(100);
        }
        while (RemoteServerConfig.getInstance().isConnectState()) {
            if (System.currentTimeMillis() - lastMessage > 40000) {
                throw new AssertionError("the silent client is still connected after 40 s");
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(100);
        }
        assertEquals("Disconnected from Windows Client", ShadowToast.getTextOfLatestToast());
    }
}
