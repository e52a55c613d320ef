package com.zenrivio.anytrans.view.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;

import com.zenrivio.anytrans.AppStart;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.backup.BackupManager;
import com.zenrivio.anytrans.util.FileSizeFormatUtil;
import com.zenrivio.anytrans.util.SavePreference;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Context app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
    }

    private Activity open() throws Exception {
        Activity a = AppStart.launch(SettingsActivity.class, new Intent(app, SettingsActivity.class)).get();
        ShadowLooper.idleMainLooper(600, TimeUnit.MILLISECONDS);
        return a;
    }

    @Test
    public void newPhotoPopupCanBeTurnedOffAndStaysOff() throws Exception {
        Activity a = open();
        assertFalse(BackupManager.getInstance().getNeverNoShowNewPhoto(a));
        a.findViewById(R.id.new_photo_backup).performClick();
        assertTrue(BackupManager.getInstance().getNeverNoShowNewPhoto(a));

        Activity again = open();
        again.findViewById(R.id.new_photo_backup).performClick();
        assertFalse(BackupManager.getInstance().getNeverNoShowNewPhoto(again));
    }

    @Test
    public void backupCloudPickedInThePickerIsShownAndKept() throws Exception {
        Activity a = open();
        a.findViewById(R.id.backup_layout).performClick();
        ShadowActivity shadow = Shadows.shadowOf(a);
        ShadowActivity.IntentForResult picker = shadow.getNextStartedActivityForResult();
        assertEquals(SelectBackUpCloudActivity.class.getName(), picker.intent.getComponent().getClassName());
        String picked = "{\"cloudUserInfo\":{\"userAccount\":\"quinn@drive.example\",\"cloudTag\":\"googledrive\"},\"select\":false}";
        shadow.receiveResult(picker.intent, SettingsActivity.SELECT_BACKUP_CLOUD, new Intent().putExtra("select_cloud_user", picked));

        assertEquals("quinn@drive.example", ((TextView) a.findViewById(R.id.account)).getText().toString());
        assertTrue(SavePreference.getStr(a, "last_time_select_cloud").contains("quinn@drive.example"));
    }

    @Test
    public void clearCacheEmptiesTheCacheFolders() throws Exception {
        File inner = new File(app.getCacheDir(), "thumbs/a.jpg");
        File outer = new File(app.getExternalCacheDir(), "b.tmp");
        inner.getParentFile().mkdirs();
        Files.write(inner.toPath(), new byte[4096]);
        Files.write(outer.toPath(), new byte[2048]);
        Activity a = open();
        TextView size = a.findViewById(R.id.cache_size);
        assertFalse(FileSizeFormatUtil.format(0L).equals(size.getText().toString()));

        a.findViewById(R.id.clear_cache).performClick();
        assertFalse(inner.exists());
        assertFalse(outer.exists());
        assertEquals(FileSizeFormatUtil.format(0L), size.getText().toString());
    }

    @Test
    public void feedbackOpensAMailToSupport() throws Exception {
        Activity a = open();
        a.findViewById(R.id.feedback).performClick();
        Intent mail = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:" + a.getString(R.string.support_zenrivio), mail.getDataString());
    }
}
