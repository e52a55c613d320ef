package com.zenrivio.anytrans.view.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anytrans.AppStart;
import com.zenrivio.anytrans.LoopbackPhone;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.util.UrlUtil;
import com.zenrivio.anytrans.view.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;

import com.google.gson.JsonParser;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class WebTransferScreenTest {
    private ActivityController<MainActivity> screen;
    private ActivityController<ClientWebTransferActivity> transfer;

    @After
    public void closeTheApp() throws Exception {
        if (transfer != null) {
            transfer.pause().stop().destroy();
        }
        if (socket != null) {
            socket.send("300");
            socket.close(1000, null);
        }
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    private WebSocket socket;

    /** The computer connects (websocket code 800); the app opens the web transfer screen for it. */
    private Intent connectComputer() throws Exception {
        LoopbackPhone.onWifi("phone0000000e");
        LoopbackPhone.startServers();
        screen = AppStart.launch(MainActivity.class, new Intent());
        MainActivity main = screen.get();
        socket = LoopbackPhone.client.newWebSocket(new Request.Builder()
                .url("ws://127.0.0.1:8899/heartbeat").build(), new WebSocketListener() { });
        socket.send("800");
        Intent open = null;
        for (int i = 0; i < 750 && open == null; i++) {
            ShadowLooper.idleMainLooper();
            Intent next;
            while ((next = Shadows.shadowOf(main).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(ClientWebTransferActivity.class.getName())) {
                    open = next;
                }
            }
            Thread.sleep(20);
        }
        assertNotNull("the web transfer screen was not opened", open);
        transfer = Robolectric.buildActivity(ClientWebTransferActivity.class, open).setup();
        return open;
    }

    /** The texts of the screen's transfer list once it shows this one (at most 15 s). */
    private java.util.List<String> rows(String expected) throws Exception {
        return rows(expected, 750);
    }

    /** The texts of the screen's transfer list once it shows this one, looking this many times. */
    private java.util.List<String> rows(String expected, int looks) throws Exception {
        RecyclerView list = transfer.get().findViewById(R.id.transfer_list);
        java.util.List<String> texts = new ArrayList<>();
        for (int i = 0; i < looks && !(texts.toString().contains(expected)); i++) {
            ShadowLooper.idleMainLooper();
            list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            list.layout(0, 0, 1080, 1920);
            texts = AppStart.texts(list, new ArrayList<>());
            Thread.sleep(20);
        }
        return texts;
    }

    /** A connected computer downloads a file; the web transfer screen lists it. */
    @Test
    public void computerDownloadsAndTheScreenListsIt() throws Exception {
        Intent open = connectComputer();
        ClientWebTransferActivity activity = transfer.get();

        File dir = new File(Environment.getExternalStorageDirectory(), "Music");
        dir.mkdirs();
        File song = new File(dir, "tide.mp3");
        Files.write(song.toPath(), new byte[40000]);
        try (Response r = LoopbackPhone.client.newCall(new Request.Builder()
                .url(LoopbackPhone.HTTP + UrlUtil.urlEncode(song.getPath()) + "?category=download")
                .header("groupId", "desk-group-1").header("memberId", "desk-file-1")
                .header("deviceId", open.getStringExtra("deviceId")).build()).execute()) {
            assertEquals(200, r.code());
            assertEquals(40000, r.body().bytes().length);
        }
        java.util.List<String> texts = rows("tide.mp3");
        AppStart.save(activity.getWindow().getDecorView(), new File("target/screen-ClientWebTransferActivity-rows.png"));
        assertTrue(texts.toString(), texts.toString().contains("tide.mp3"));
    }

    /**
     * The phone's user cancels a download the computer is still reading: the screen's cancel
     * button on the file's row stops the phone's sending and ends the connection, so the computer
     * gets less than the file and stops waiting; the row shows the download cancelled.
     */
    @Test
    public void theUserCancelsADownloadOfTheComputer() throws Exception {
        Intent open = connectComputer();
        File film = new File(Environment.getExternalStorageDirectory(), "Movies/long trip.mp4");
        film.getParentFile().mkdirs();
        Files.write(film.toPath(), new byte[24 * 1024 * 1024]);
        long got = 0;
        boolean cancelled = false;
        long cancelledAt = 0;
        try (Response r = LoopbackPhone.client.newCall(new Request.Builder()
                .url(LoopbackPhone.HTTP + UrlUtil.urlEncode(film.getPath()) + "?category=download")
                .header("groupId", "desk-group-2").header("memberId", "desk-file-2")
                .header("deviceId", open.getStringExtra("deviceId")).build()).execute()) {
            java.io.InputStream body = r.body().byteStream();
            byte[] buffer = new byte[16 * 1024];
            RecyclerView list = transfer.get().findViewById(R.id.transfer_list);
            try {
                long nextLook = 0;
                for (int n; (n = body.read(buffer)) > 0; got += n) {
                    // until the user cancels, the computer reads slowly, as over a busy network
                    if (!cancelled) {
                        Thread.sleep(5);
                    }
                    if (!cancelled && System.currentTimeMillis() > nextLook) {
                        nextLook = System.currentTimeMillis() + 200;
                        rows("long trip.mp4", 1);
                        for (int i = 0; i < list.getChildCount(); i++) {
                            if (AppStart.texts(list.getChildAt(i), new ArrayList<>()).contains("long trip.mp4")) {
                                list.getChildAt(i).findViewById(R.id.iv_cancel_send).performClick();
                                cancelled = true;
                                cancelledAt = System.currentTimeMillis();
                            }
                        }
                    }
                }
            } catch (java.io.IOException cut) {
                // the phone stopped sending mid-body
            }
        }
        assertTrue(cancelled);
        assertTrue(got + " of " + film.length(), got < film.length());
        // the phone ends the connection at once rather than leave the computer waiting for the rest
        assertTrue(System.currentTimeMillis() - cancelledAt < 10000);
        String canceled = transfer.get().getString(R.string.canceled);
        assertTrue(rows(canceled).contains(canceled));
    }

    /** A connected computer uploads a file: it is saved on the phone and the screen lists it. */
    @Test
    public void computerUploadsAndTheScreenListsIt() throws Exception {
        connectComputer();
        byte[] content = new byte[30000];
        for (int i = 0; i < content.length; i++) {
            content[i] = (byte) (i % 251);
        }
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "harvest.csv", RequestBody.create(MediaType.get("application/octet-stream"), content))
                .build();
        String saved;
        try (Response r = LoopbackPhone.client.newCall(new Request.Builder()
                .url(LoopbackPhone.HTTP + "/fileupload?sessionId=desk-1&size=" + content.length).post(body).build()).execute()) {
            String answer = r.body().string();
            assertEquals(answer, 200, r.code());
            saved = JsonParser.parseString(answer).getAsJsonObject().get("fileId").getAsString();
        }
        assertArrayEquals(content, Files.readAllBytes(new File(saved).toPath()));

        java.util.List<String> texts = rows("harvest.csv");
        AppStart.save(transfer.get().getWindow().getDecorView(), new File("target/screen-ClientWebTransferActivity-upload.png"));
        assertTrue(texts.toString(), texts.toString().contains("harvest.csv"));
    }
}
