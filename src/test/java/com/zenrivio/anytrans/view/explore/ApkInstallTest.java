package com.zenrivio.anytrans.view.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anytrans.AppStart;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.phone.PhoneMedia;
import com.zenrivio.anytrans.phone.Touch;
import com.zenrivio.anytrans.view.activity.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class ApkInstallTest {

    /** J16: an APK tapped in the file list goes to the system installer, started by the home screen. */
    @Test
    public void anApkTappedInTheFileListOpensTheInstaller() throws Exception {
        PhoneMedia.install();
        PhoneMedia.file("Download/game.apk", 100);
        org.robolectric.android.controller.ActivityController<MainActivity> home = AppStart.launch(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        Activity main = home.get();
        org.robolectric.android.controller.ActivityController<FilesActivity> browser = Robolectric.buildActivity(FilesActivity.class).setup();
        Activity files = browser.get();
        RecyclerView list = files.findViewById(R.id.files_list_id);
        PhoneMedia.waitFor(() -> Touch.texts(list).contains("Download"));
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Touch.texts(list.getChildAt(i)).startsWith("Download")) {
                Touch.tapRow(list, list.getChildAdapterPosition(list.getChildAt(i)));
            }
        }
        PhoneMedia.waitFor(() -> Touch.texts(list).contains("game.apk") && !list.isLayoutRequested());
        Touch.tapRow(list, 0);
        ShadowActivity shadow = Shadows.shadowOf(main);
        PhoneMedia.waitFor(() -> shadow.peekNextStartedActivityForResult() != null);
        Intent install = shadow.getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertNotNull(install.getData());
        assertEquals("com.zenrivio.anytrans.fileprovider", install.getData().getAuthority());
        try (java.io.InputStream apk = main.getContentResolver().openInputStream(install.getData())) {
            assertEquals(100, apk.readAllBytes().length);
        }

        // the home screen leaves the event bus when it closes, so no later screen gets its events
        browser.pause().stop().destroy();
        home.pause().stop().destroy();
        assertFalse(org.greenrobot.eventbus.EventBus.getDefault().isRegistered(main));
        assertFalse(org.greenrobot.eventbus.EventBus.getDefault().isRegistered(files));
    }
}
