package com.zenrivio.anytrans.model.flyshare;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.zenrivio.anytrans.DesktopSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.Request;
import okhttp3.Response;

/**
 * /sharemeapk hands out the app's own APK.
 */
@RunWith(RobolectricTestRunner.class)
public class FlyShareModelTest {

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
