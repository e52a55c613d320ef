package com.zenrivio.anytrans.model.flyshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Environment;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.zenrivio.anytrans.DesktopSide;
import com.zenrivio.anytrans.model.file.BuildFileMeta;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import okhttp3.Request;
import okhttp3.Response;

/**
 * Files the user shares on the phone are listed for a browser by share id (/flysharelist) and
 * downloaded from the list's links; /sharemeapk hands out the app's own APK.
 */
@RunWith(RobolectricTestRunner.class)
public class FlyShareModelTest {

    @Test
    public void sharedFilesAreListedByShareIdAndDownloadable() throws Exception {
        DesktopSide.startServers();
        File photo = new File(Environment.getExternalStorageDirectory(), "Pictures/beach day.jpg");
        photo.getParentFile().mkdirs();
        byte[] bytes = new byte[777];
        bytes[5] = 9;
        try (FileOutputStream out = new FileOutputStream(photo)) {
            out.write(bytes);
        }
        new FlyShareModel().saveFlyShare("share-1",
                Collections.singletonList(new BuildFileMeta().getFileMetaData(photo.getAbsolutePath())));

        JsonArray list = JsonParser.parseString(DesktopSide.get("/flysharelist?shareid=share-1").body).getAsJsonArray();
        assertEquals(1, list.size());
        assertEquals("beach day.jpg", list.get(0).getAsJsonObject().get("fileName").getAsString());
        String link = list.get(0).getAsJsonObject().get("downloadUrl").getAsString();
        try (Response response = DesktopSide.CLIENT.newCall(
                new Request.Builder().url(DesktopSide.HTTP + link).build()).execute()) {
            assertArrayEquals(bytes, response.body().bytes());
        }

        assertEquals(404, DesktopSide.get("/flysharelist?shareid=share-2").code);
    }

    @Test
    public void shareMeApkSendsTheAppsOwnApk() throws Exception {
        DesktopSide.startServers();
        File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "base.apk");
        byte[] bytes = new byte[1234];
        bytes[7] = 3;
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(bytes);
        }
        PackageInfo me = new PackageInfo();
        me.packageName = RuntimeEnvironment.getApplication().getPackageName();
        me.versionName = "9.1";
        me.applicationInfo = new ApplicationInfo();
        me.applicationInfo.packageName = me.packageName;
        me.applicationInfo.sourceDir = apk.getPath();
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(me);

        try (Response response = DesktopSide.CLIENT.newCall(
                new Request.Builder().url(DesktopSide.HTTP + "/sharemeapk").build()).execute()) {
            assertEquals(200, response.code());
            assertEquals("attachment;filename=anytrans.apk", response.header("Content-Disposition"));
            assertArrayEquals(bytes, response.body().bytes());
        }
    }
}
