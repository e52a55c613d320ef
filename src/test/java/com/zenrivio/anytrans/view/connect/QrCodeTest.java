package com.zenrivio.anytrans.view.connect;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zenrivio.anytrans.AppStart;
import com.zenrivio.anytrans.LoopbackPhone;
import com.zenrivio.anytrans.PermissionAnswer;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.daemonservice.ConnectionDeviceManager;
import com.zenrivio.anytrans.eventbus.HotSportConnecting;
import com.zenrivio.anytrans.view.activity.DialogActivity;
import com.zenrivio.anytrans.view.activity.MainActivity;
import com.zenrivio.anytrans.view.activity.WebViewActivity;
import com.zenrivio.anytrans.view.transfer.SelectFilesManager;
import com.zenrivio.anytrans.view.transfer.TransferSelectData;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class QrCodeTest {
    private ActivityController<MainActivity> screen;
    private final List<Object> events = new ArrayList<>();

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
    public void onEvent(HotSportConnecting connecting) {
        events.add(connecting);
    }

    /**
     * My QR shows this phone's address; the camera reads a Wi-Fi code (the phone asks to join that
     * network), a group code (the phone fetches the group from the phone that showed it) and a
     * plain web address (opened after the user confirms).
     */
    @Test
    public void myQrShowsTheAddressAndScannedCodesAreHandled() throws Exception {
        LoopbackPhone.onWifi("phone0000000c");
        LoopbackPhone.startServers();
        screen = AppStart.launch(MainActivity.class, new Intent());
        MainActivity main = screen.get();
        EventBus.getDefault().register(this);

        MyQrActivity mine = Robolectric.buildActivity(MyQrActivity.class, new Intent().putExtra("result", false)).setup().get();
        Bitmap qr = ((BitmapDrawable) ((ImageView) mine.findViewById(R.id.my_qrcode)).getDrawable()).getBitmap();
        assertTrue(read(qr).contains("ip=127.0.0.1:8099"));
        mine.finish();

        scan("WIFI:T:WPA;S:Bea hotspot;P:secret12;DATA=x");
        assertEquals(1, events.size());
        ConnectivityManager cm = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager.class);
        assertFalse(Shadows.shadowOf(cm).getNetworkCallbacks().isEmpty());

        File photo = new File(Environment.getExternalStorageDirectory(), "DCIM/boat.jpg");
        photo.getParentFile().mkdirs();
        Files.write(photo.toPath(), new byte[]{1, 2, 3, 4});
        TransferSelectData group = new TransferSelectData();
        group.setGroupId("g7");
        group.setFileType("image");
        group.setTransferList(new ArrayList<>(Collections.singletonList(photo.getPath())));
        SelectFilesManager.getInstance().localSendChache(group);
        scan("http://connect.example/?ip=127.0.0.1:8099&groupId=g7&s=1");
        Intent ask = waitFor(main, DialogActivity.class);
        assertEquals("transfer_ask", ask.getStringExtra("type"));
        assertEquals("g7", ask.getStringExtra("groupId"));
        assertEquals(ServerConfig.getInstance().getServiceId(), ConnectionDeviceManager.getInstance().getCurrentDeviceId());

        scan("https://www.example.com/menu");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        Intent web = waitFor(main, WebViewActivity.class);
        assertEquals("https://www.example.com/menu", web.getStringExtra("URL"));
    }

    /** On a fresh phone Scan asks for the camera; once it is denied for good, Scan points to Settings. */
    @Test
    public void scanAsksForTheCameraThenPointsToSettingsOnceDeniedForGood() throws Exception {
        Activity connect = Robolectric.buildActivity(ConnecteToAllActivity.class, new Intent()).setup().get();
        connect.findViewById(R.id.scan).performClick();
        ShadowActivity.PermissionsRequest asked = Shadows.shadowOf(connect).getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());

        // denied with "don't ask again": Android shows no rationale for it
        PermissionAnswer.answer(connect, false);
        connect.findViewById(R.id.scan).performClick();
        assertSame(asked, Shadows.shadowOf(connect).getLastRequestedPermission());
        assertEquals(connect.getString(R.string.hight_camera_never_mention_permission_tips),
                Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Holds the code to the camera of the scan screen, as a user would. */
    private void scan(String text) throws Exception {
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        MyQrActivity scanner = Robolectric.buildActivity(MyQrActivity.class, new Intent().putExtra("result", true)).setup().get();
        scanner.surfaceCreated(((android.view.SurfaceView) scanner.findViewById(R.id.preview_view)).getHolder());
        Field field = MyQrActivity.class.getDeclaredField("camera");
        field.setAccessible(true);
        Camera camera = (Camera) field.get(scanner);
        assertNotNull(camera);
        Camera.Size size = camera.getParameters().getPreviewSize();
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size.width, size.height);
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        for (int y = 0; y < size.height; y++) {
            for (int x = 0; x < size.width; x++) {
                frame[y * size.width + x] = (byte) (matrix.get(x, y) ? 0 : 255);
            }
        }
        for (int i = 0; i < 600 && !scanner.isFinishing(); i++) {
            Shadows.shadowOf(camera).invokePreviewCallback(frame);
            Thread.sleep(20);
            ShadowLooper.idleMainLooper();
        }
        assertTrue("the code was not read", scanner.isFinishing());
        ShadowLooper.idleMainLooper();
    }

    private static String read(Bitmap bitmap) throws Exception {
        int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
        bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
                new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels)))).getText();
    }

    private static Intent waitFor(Activity from, Class<?> screen) throws InterruptedException {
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
        throw new AssertionError("no " + screen.getSimpleName() + " was opened");
    }
}
