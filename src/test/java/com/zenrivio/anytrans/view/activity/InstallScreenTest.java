package com.zenrivio.anytrans.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.webkit.MimeTypeMap;
import android.widget.ListView;

import com.zenrivio.anytrans.AppStart;
import com.zenrivio.anytrans.DesktopSide;
import com.zenrivio.anytrans.phone.PhoneMedia;
import com.zenrivio.anytrans.phone.Touch;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.Wait;
import com.zenrivio.anytrans.broadcast.AppInstallReceiver;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.net.URLConnection;

@RunWith(RobolectricTestRunner.class)
public class InstallScreenTest {
    private final Application app = RuntimeEnvironment.getApplication();
    private ActivityController<MainActivity> home;

    @After
    public void closeTheApp() {
        if (home != null) {
            home.pause().stop().destroy();
        }
    }

    /** Puts an APK file on the phone; the package manager reads its package name from it. */
    private void apk(String relative, String packageName) throws Exception {
        File file = PhoneMedia.file(relative, 300);
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        Shadows.shadowOf(app.getPackageManager()).setPackageArchiveInfo(file.getAbsolutePath(), info);
    }

    /**
     * After a restore the computer asks for the install screen with the folder of the restored
     * APKs: it lists them and the home screen opens the system installer for the first.
     */
    @Test
    public void restoreInstallListsTheApksAndInstallsTheFirst() throws Exception {
        // Android's URLConnection types files by the platform's MIME table; the JVM's lacks .apk
        URLConnection.setFileNameMap(name -> MimeTypeMap.getSingleton()
                .getMimeTypeFromExtension(MimeTypeMap.getFileExtensionFromUrl(name)));
        apk("Restore/apps/notes.apk", "com.example.notes");
        apk("Restore/apps/game.apk", "com.example.game");
        PhoneMedia.file("Restore/apps/readme.txt", 10);
        DesktopSide.claimPorts();
        home = AppStart.launch(MainActivity.class, new Intent(app, MainActivity.class));
        DesktopSide.waitPort(8099);

        DesktopSide.Reply reply = DesktopSide.get("/restore/install?path=%2FRestore%2Fapps");
        assertTrue(reply.toString(), reply.body.contains("success"));
        Intent[] opened = new Intent[1];
        Wait.until("the screen opened", () -> {
            Intent next;
            while ((next = Shadows.shadowOf(app).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(InstallActivity.class.getName())) {
                    opened[0] = next;
                    return true;
                }
            }
            return false;
        });

        ActivityController<InstallActivity> installing = Robolectric.buildActivity(InstallActivity.class, opened[0]).setup();
        Activity screen = installing.get();
        ListView list = screen.findViewById(R.id.list_view);
        Wait.until("the two APKs listed", () -> list.getChildCount() == 2);
        String first = Touch.texts(list.getChildAt(0));
        String second = Touch.texts(list.getChildAt(1));
        assertTrue(first + " / " + second, (first + second).contains("notes.apk") && (first + second).contains("game.apk"));
        assertTrue(first, first.contains(screen.getString(R.string.installing)));
        assertTrue(second, second.contains(screen.getString(R.string.cloud_transfer_waiting)));

        ShadowActivity main = Shadows.shadowOf(home.get());
        Wait.until("the installer", () -> main.peekNextStartedActivityForResult() != null);
        Intent install = main.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("com.zenrivio.anytrans.fileprovider", install.getData().getAuthority());
        assertTrue(install.getData() + " / " + first, first.startsWith(install.getData().getLastPathSegment()));

        // a closed screen no longer listens for package changes
        installing.pause().stop().destroy();
        assertTrue(Shadows.shadowOf(app).getRegisteredReceivers().stream()
                .noneMatch(r -> r.broadcastReceiver instanceof AppInstallReceiver));
    }
}
