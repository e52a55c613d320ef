package com.zenrivio.anytrans.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.zenrivio.anytrans.AppStart;
import com.zenrivio.anytrans.PermissionAnswer;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.dialog.ServicePrivacyDialog;
import com.zenrivio.anytrans.eventbus.LoadClassifyDataAgainEventMessage;
import com.zenrivio.anytrans.util.SavePreference;
import com.zenrivio.anytrans.view.cloud.CloudFragment;
import com.zenrivio.anytrans.view.explore.ExploreFragment;
import com.zenrivio.anytrans.view.login.LoginRegisterActivity;
import com.zenrivio.anytrans.view.settings.SettingsActivity;
import com.zenrivio.anytrans.view.transfer.PhoneTransferFragment;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final List<ActivityController<MainActivity>> started = new ArrayList<>();
    private final List<Object> events = new ArrayList<>();

    @After
    public void tearDown() {
        for (ActivityController<MainActivity> controller : started) {
            controller.pause().stop().destroy();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    @Subscribe
    public void onEvent(LoadClassifyDataAgainEventMessage message) {
        events.add(message);
    }

    private MainActivity start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ActivityController<MainActivity> controller = AppStart.launch(MainActivity.class, new Intent(app, MainActivity.class));
        started.add(controller);
        return controller.get();
    }

    private static void grant(String... permissions) {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(permissions);
    }

    private static String firstLine(int port, String request) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            try (Socket socket = new Socket("127.0.0.1", port)) {
                socket.setSoTimeout(5000);
                OutputStream out = socket.getOutputStream();
                out.write(request.getBytes(StandardCharsets.US_ASCII));
                out.flush();
                InputStream in = socket.getInputStream();
                StringBuilder line = new StringBuilder();
                int c;
                while ((c = in.read()) != -1 && c != '\r' && c != '\n') {
                    line.append((char) c);
                }
                return line.toString();
            } catch (java.io.IOException e) {
                if (System.currentTimeMillis() > end) {
                    throw e;
                }
                Thread.sleep(200);
            }
        }
    }

    private static Fragment shown(MainActivity activity) {
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (fragment.getId() == R.id.fl_content && fragment.isAdded() && !fragment.isHidden()) {
                return fragment;
            }
        }
        return null;
    }

    /** Lets the drawer's slide run to its end, frame by frame, as the screen would. */
    private static void settle(MainActivity activity) {
        View decor = activity.getWindow().getDecorView();
        android.graphics.Bitmap bitmap = android.graphics.Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
        for (int frame = 0; frame < 40; frame++) {
            ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS);
            decor.draw(new android.graphics.Canvas(bitmap));
        }
        ShadowLooper.idleMainLooper();
    }

    /** The next activity started for a result, past the system's permission dialogs. */
    private static ShadowActivity.IntentForResult nextScreenForResult(MainActivity activity) {
        ShadowActivity.IntentForResult next;
        do {
            next = shadowOf(activity).getNextStartedActivityForResult();
        } while (next != null && PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.intent.getAction()));
        return next;
    }

    private static void click(MainActivity activity, int id) {
        activity.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void startResumesHomeAndRunsTheServers() throws Exception {
        MainActivity activity = start();

        assertTrue(activity.getLifecycle().getCurrentState().isAtLeast(androidx.lifecycle.Lifecycle.State.RESUMED));
        assertTrue(shown(activity) instanceof PhoneTransferFragment);
        assertEquals(activity.getString(R.string.main_first_page), ((TextView) activity.findViewById(R.id.tv_title)).getText().toString());
        // the phone's HTTP server and websocket server that a desktop client connects to
        assertTrue(firstLine(8099, "GET / HTTP/1.1\r\nHost: 127.0.0.1\r\nConnection: close\r\n\r\n").startsWith("HTTP/1.1 "));
        assertTrue(firstLine(8899, "GET / HTTP/1.1\r\nHost: 127.0.0.1\r\nUpgrade: websocket\r\nConnection: Upgrade\r\n"
                + "Sec-WebSocket-Key: dGhlIHNhbXBsZSBub25jZQ==\r\nSec-WebSocket-Version: 13\r\n\r\n").startsWith("HTTP/1.1 101"));
    }

    @Test
    public void tabsSwitchBetweenTheThreeFragments() throws Exception {
        MainActivity activity = start();
        TextView title = activity.findViewById(R.id.tv_title);

        click(activity, R.id.tab_local);
        assertTrue(shown(activity) instanceof ExploreFragment);
        assertEquals(activity.getString(R.string.main_local), title.getText().toString());

        click(activity, R.id.tab_cloud);
        assertTrue(shown(activity) instanceof CloudFragment);
        assertEquals(activity.getString(R.string.main_cloud), title.getText().toString());
        assertTrue(activity.findViewById(R.id.img_cloud).isSelected());
        assertFalse(activity.findViewById(R.id.img_local).isSelected());

        click(activity, R.id.tab_home);
        assertTrue(shown(activity) instanceof PhoneTransferFragment);
        assertEquals(activity.getString(R.string.main_first_page), title.getText().toString());
    }

    @Test
    public void privacyDialogShowsUntilAccepted() throws Exception {
        start();
        ServicePrivacyDialog dialog = (ServicePrivacyDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // cancel closes it without remembering
        dialog.findViewById(R.id.cancel_button).performClick();
        assertFalse(dialog.isShowing());
        start();
        dialog = (ServicePrivacyDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        dialog.findViewById(R.id.ok_button).performClick();
        assertFalse(dialog.isShowing());
        assertTrue(SavePreference.getBoolean(RuntimeEnvironment.getApplication(), "privacy"));
        int shown = ShadowDialog.getShownDialogs().size();
        start();
        assertEquals(shown, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void loginPanelOpensLoginAndHidesForGuests() throws Exception {
        MainActivity activity = start();
        ViewGroup loginContent = activity.findViewById(R.id.login_content);
        assertEquals(1, loginContent.getChildCount());
        ShadowActivity shadow = shadowOf(activity);

        click(activity, R.id.account_login);
        assertEquals(LoginRegisterActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        click(activity, R.id.register);
        Intent register = shadow.getNextStartedActivity();
        assertEquals(LoginRegisterActivity.class.getName(), register.getComponent().getClassName());
        assertEquals("register", register.getStringExtra("category"));

        click(activity, R.id.tourist);
        assertEquals(0, loginContent.getChildCount());
        MainActivity again = start();
        assertEquals(0, ((ViewGroup) again.findViewById(R.id.login_content)).getChildCount());
    }

    @Test
    public void drawerOpensAndItsEntriesGoWhereTheMenuSends() throws Exception {
        MainActivity activity = start();
        DrawerLayout drawer = activity.findViewById(R.id.dl_nav);
        View content = activity.findViewById(R.id.dl_content);
        ShadowActivity shadow = shadowOf(activity);

        click(activity, R.id.main_menu);
        settle(activity);
        assertTrue(drawer.isDrawerOpen(content));

        click(activity, R.id.setting);
        assertEquals(SettingsActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());
        settle(activity);
        assertFalse(drawer.isDrawerOpen(content));

        click(activity, R.id.title_login);
        assertEquals(LoginRegisterActivity.class.getName(), shadow.getNextStartedActivity().getComponent().getClassName());

        click(activity, R.id.guide_pc);
        Intent guide = shadow.getNextStartedActivity();
        assertEquals(GuideWebViewActivity.class.getName(), guide.getComponent().getClassName());
        assertEquals(activity.getString(R.string.explore_connect_computer), guide.getStringExtra("TITLE"));

        click(activity, R.id.down_pc);
        Intent down = shadow.getNextStartedActivity();
        assertEquals(GuideWebViewActivity.class.getName(), down.getComponent().getClassName());
        assertEquals(activity.getString(R.string.drawer_down_pc_url), down.getStringExtra("URL"));

        click(activity, R.id.message);
        assertEquals(activity.getString(R.string.no_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void grantedCameraAndStorageReloadTheLists() throws Exception {
        grant(Manifest.permission.POST_NOTIFICATIONS);
        EventBus.getDefault().register(this);
        MainActivity activity = start();
        assertTrue(events.isEmpty());

        PermissionAnswer.answer(activity, true);
        // the lists are read again now that storage may be read (the all-files step that follows
        // needs a storage volume, which Robolectric has not)
        assertEquals(1, events.size());
        assertTrue(activity.checkSelfPermission(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED);
    }

    @Test
    public void deniedCameraAndStorageAreAskedOnceMoreThenLeft() throws Exception {
        grant(Manifest.permission.POST_NOTIFICATIONS);
        EventBus.getDefault().register(this);
        MainActivity activity = start();
        ShadowActivity shadow = shadowOf(activity);
        shadowOf(activity.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);

        ShadowActivity.PermissionsRequest first = PermissionAnswer.answer(activity, false);
        assertEquals(Arrays.asList(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE),
                Arrays.asList(first.requestedPermissions));
        assertEquals(activity.getString(R.string.permission_dialog), ShadowToast.getTextOfLatestToast());
        // asked once more after the first refusal, then left alone
        ShadowActivity.PermissionsRequest second = PermissionAnswer.answer(activity, false);
        assertTrue(second != first);
        assertEquals(Arrays.asList(first.requestedPermissions), Arrays.asList(second.requestedPermissions));
        assertSame(second, shadow.getLastRequestedPermission());
        assertTrue(events.isEmpty());
        assertNull(nextScreenForResult(activity));
    }

    @Test
    public void notificationsAreAskedOnResume() throws Exception {
        grant(Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity activity = start();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(22, request.requestCode);
        assertEquals(Manifest.permission.POST_NOTIFICATIONS, request.requestedPermissions[0]);
    }
}
