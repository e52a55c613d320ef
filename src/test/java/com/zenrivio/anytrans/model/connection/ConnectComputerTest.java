package com.zenrivio.anytrans.model.connection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;

import com.zenrivio.anytrans.R;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.anytrans.AppStart;
import com.zenrivio.anytrans.LoopbackPhone;
import com.zenrivio.anytrans.config.RemoteServerConfig;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.view.activity.DialogActivity;
import com.zenrivio.anytrans.view.activity.MainActivity;
import com.zenrivio.anytrans.view.connect.ConnectingActivity;
import com.zenrivio.anytrans.view.transfer.ClientWebTransferActivity;
import com.zenrivio.anytrans.viewmodel.mainactivity.HandleScanResult;
import com.zenrivio.standin.relay.RelayServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

@RunWith(RobolectricTestRunner.class)
public class ConnectComputerTest {

    private ActivityController<MainActivity> screen;

    @After
    public void closeTheApp() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    /**
     * The desktop shows a QR with a token; the phone scans it and hands its address to the relay;
     * the desktop reads it there, asks for trust (allowed once, refused once), connects over the
     * websocket with its code and disconnects.
     */
    @Test
    public void desktopConnectsThroughTheRelayIsTrustedAndDisconnects() throws Exception {
        String relay = RelayServer.startOnce();
        LoopbackPhone.onWifi("phone00000001");
        LoopbackPhone.startServers();
        screen = AppStart.launch(MainActivity.class, new Intent());
        MainActivity main = screen.get();

        new HandleScanResult().handle(main, "http://connect.example/?token=tok77&platform=win", true);
        Intent connecting = Shadows.shadowOf(main).getNextStartedActivity();
        assertEquals(ConnectingActivity.class.getName(), connecting.getComponent().getClassName());
        assertEquals("win", connecting.getStringExtra("platform"));

        JsonObject phone = null;
        for (int i = 0; i < 300 && phone == null; i++) {
            try (Response r = LoopbackPhone.client.newCall(new Request.Builder().url(relay + "/api/wifi?token=tok77").build()).execute()) {
                if (r.code() == 200) {
                    phone = JsonParser.parseString(r.body().string()).getAsJsonObject();
                }
            }
            Thread.sleep(50);
        }
        assertNotNull("the phone never reached the relay", phone);
        assertEquals("127.0.0.1:8099", phone.get("ip").getAsString());
        assertEquals(ServerConfig.getInstance().getServiceId(), phone.get("deviceId").getAsString());

        assertEquals("allow", trust(main, "desk-1", R.id.confirm));
        assertEquals("refuse", trust(main, "desk-2", R.id.cancel));

        WebSocket socket = LoopbackPhone.client.newWebSocket(new Request.Builder()
                .url("ws://127.0.0.1:8899/heartbeat").build(), new WebSocketListener() { });
        socket.send("800");
        Intent transfer = waitForActivity(main, ClientWebTransferActivity.class);
        assertEquals(ClientWebTransferActivity.class.getName(), transfer.getComponent().getClassName());
        assertEquals("800", transfer.getStringExtra("platformCode"));
        assertTrue(RemoteServerConfig.getInstance().isConnectState());

        socket.send("300");
        for (int i = 0; i < 300 && RemoteServerConfig.getInstance().isConnectState(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(RemoteServerConfig.getInstance().isConnectState());
        socket.close(1000, null);
    }

    /** The phone's user ends the connection: the desktop hears 300 and the phone shows it disconnected. */
    @Test
    public void phoneUserDisconnectsTheDesktop() throws Exception {
        LoopbackPhone.onWifi("phone00000001");
        LoopbackPhone.startServers();
        screen = AppStart.launch(MainActivity.class, new Intent());
        MainActivity main = screen.get();
        BlockingQueue<String> heard = new LinkedBlockingQueue<>();
        WebSocket socket = LoopbackPhone.client.newWebSocket(new Request.Builder()
                .url("ws://127.0.0.1:8899/heartbeat").build(), new WebSocketListener() {
            @Override
            public void onMessage(WebSocket webSocket, String text) {
                heard.add(text);
            }
        });
        socket.send("800");
        waitForActivity(main, ClientWebTransferActivity.class);

        main.findViewById(R.id.disconnect).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        String message;
        do {
            message = heard.poll(15, TimeUnit.SECONDS);
        } while (message != null && !"300".equals(message));
        assertEquals("300", message);
        for (int i = 0; i < 750 && RemoteServerConfig.getInstance().isConnectState(); i++) {
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertFalse(RemoteServerConfig.getInstance().isConnectState());
        socket.close(1000, null);
    }

    /** The desktop's /trustdevice waits on the phone's dialog; the button pressed is the answer. */
    private String trust(MainActivity main, String serviceId, int button) throws Exception {
        ExecutorService desktop = Executors.newSingleThreadExecutor();
        Future<String> answer = desktop.submit(() -> LoopbackPhone.text(LoopbackPhone.post("/trustdevice",
                "{\"serviceId\":\"" + serviceId + "\",\"deviceName\":\"Office PC\"}")));
        Intent ask = waitForActivity(main, DialogActivity.class);
        assertEquals(DialogActivity.class.getName(), ask.getComponent().getClassName());
        assertEquals("trust_ask", ask.getStringExtra("type"));
        Activity dialogActivity = Robolectric.buildActivity(DialogActivity.class, ask).setup().get();
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(dialogActivity.isFinishing());
        JsonObject reply = JsonParser.parseString(answer.get(10, TimeUnit.SECONDS)).getAsJsonObject();
        desktop.shutdown();
        assertEquals(200, reply.get("code").getAsInt());
        return reply.get("msg").getAsString();
    }

    private static Intent waitForActivity(Activity from, Class<?> screen) throws InterruptedException {
        for (int i = 0; i < 250; i++) {
            ShadowLooper.idleMainLooper();
            Intent next;
            while ((next = Shadows.shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    return next;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no screen was opened");
    }
}
