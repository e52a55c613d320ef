package com.zenrivio.anytrans.model.googlebuf.backup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.google.gson.JsonParser;
import com.zenrivio.anytrans.DesktopSide;
import com.zenrivio.anytrans.IMBDeviceOuterClass;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The desktop client backs the phone up as protobuf streams (/backup/*) and hands a stream back
 * to /restore/*, which reads it with the same schema.
 */
@RunWith(RobolectricTestRunner.class)
public class BackupModelTest {

    @Test
    public void appBackupStreamsTheInstalledAppsAndRestoreReadsItBack() throws Exception {
        DesktopSide.startServers();
        File apk = new File(RuntimeEnvironment.getApplication().getFilesDir(), "notes.apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[2048]);
        }
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        notes.versionName = "3.1";
        notes.applicationInfo = new ApplicationInfo();
        notes.applicationInfo.packageName = notes.packageName;
        notes.applicationInfo.sourceDir = apk.getAbsolutePath();
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(notes);

        byte[] stream;
        try (Response response = DesktopSide.CLIENT.newCall(
                new Request.Builder().url(DesktopSide.HTTP + "/backup/app").build()).execute()) {
            assertEquals(200, response.code());
            stream = response.body().bytes();
        }
        IMBDeviceOuterClass.IMBDevice device = IMBDeviceOuterClass.IMBDevice.parseFrom(stream);
        IMBDeviceOuterClass.IMBApp app = null;
        for (IMBDeviceOuterClass.IMBApp each : device.getAppList()) {
            if ("com.example.notes".equals(each.getAPackageName())) {
                app = each;
            }
        }
        assertTrue(device.getAppList().toString(), app != null);
        assertEquals("3.1", app.getAVersion());

        assertEquals(200, restore("/restore/app", stream));
        assertEquals(401, restore("/restore/app", new byte[]{(byte) 0xff, 0x01, 0x02}));
    }

    private int restore(String path, byte[] stream) throws Exception {
        RequestBody body = new MultipartBody.Builder().setType(MultipartBody.FORM)
                .addFormDataPart("file", "app", RequestBody.create(MediaType.parse("application/octet-stream"), stream))
                .build();
        DesktopSide.Reply reply = DesktopSide.call(new Request.Builder().url(DesktopSide.HTTP + path).post(body).build());
        return JsonParser.parseString(reply.body).getAsJsonObject().get("code").getAsInt();
    }
}
