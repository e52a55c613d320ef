package com.zenrivio.anytrans.model.apk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Environment;

import com.zenrivio.anytrans.eventbus.AppInstallOrUnInstallEventMessage;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.anytrans.model.PhoneHttp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowPackageManager;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import okhttp3.Response;

@RunWith(RobolectricTestRunner.class)
public class ApkRoutesTest {
    private PhoneHttp http;
    private ShadowPackageManager packages;

    @Before
    public void setUp() throws Exception {
        packages = Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager());
        install("com.example.notes", "Notes", "2.1", 0, 1234);
        install("com.example.system", "System Part", "1.0", ApplicationInfo.FLAG_SYSTEM, 10);
        http = PhoneHttp.start();
    }

    @After
    public void tearDown() throws Exception {
        http.stop();
    }

    @Test
    public void listShowsTheUsersAppsWithTheirApkSize() throws Exception {
        JsonArray apps = JsonParser.parseString(http.text(http.get("/apklist"))).getAsJsonObject().getAsJsonArray("dataList");
        assertEquals(apps.toString(), 1, apps.size());
        JsonObject notes = apps.get(0).getAsJsonObject();
        assertEquals("com.example.notes", notes.get("packageName").getAsString());
        assertEquals("Notes", notes.get("name").getAsString());
        assertEquals("2.1", notes.get("versionName").getAsString());
        assertEquals(1234, notes.get("size").getAsLong());
        assertEquals("com.example.notes?filetype=apk", notes.get("thumbnailUrl").getAsString());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void iconIsTheAppsIconAsPng() throws Exception {
        PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        Drawable icon = pm.getPackageInfo("com.example.notes", 0).applicationInfo.loadIcon(pm);
        Response response = http.get("/com.example.notes?filetype=apk");
        assertEquals("image/png", response.header("Content-Type"));
        byte[] png = response.body().bytes();
        Bitmap sent = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(icon.getIntrinsicWidth(), sent.getWidth());
        assertEquals(icon.getIntrinsicHeight(), sent.getHeight());
        assertEquals(404, http.get("/com.example.none?filetype=apk").code());
    }

    @Test
    public void uploadAsksToInstallAndDeleteAsksToUninstall() throws Exception {
        MainScreen mainScreen = new MainScreen();
        List<AppInstallOrUnInstallEventMessage> asked = mainScreen.asked;
        EventBus.getDefault().register(mainScreen);
        try {
            byte[] apk = "not really an apk".getBytes(StandardCharsets.UTF_8);
            Response response = http.upload("/apkupload?sessionId=s1&size=" + apk.length, "game.apk", apk);
            JsonObject meta = JsonParser.parseString(http.text(response)).getAsJsonObject();
            File saved = new File(meta.get("fileId").getAsString());
            assertEquals(new File(Environment.getExternalStorageDirectory(), "apkInstallPageTmp/game.apk"), saved);
            assertEquals("not really an apk", new String(Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));

            JsonObject result = JsonParser.parseString(http.text(http.post("/deleteapk",
                    "{\"packageName\":\"com.example.notes\"}"))).getAsJsonObject();
            assertEquals("ok", result.get("result").getAsString());

            assertEquals(2, asked.size());
            assertTrue(asked.get(0).isInstall());
            assertEquals(saved.getPath(), asked.get(0).getTarget());
            assertFalse(asked.get(1).isInstall());
            assertEquals("com.example.notes", asked.get(1).getTarget());
        } finally {
            EventBus.getDefault().unregister(mainScreen);
        }
    }

    /** Stands where the main screen listens for install and uninstall requests. */
    public static class MainScreen {
        final List<AppInstallOrUnInstallEventMessage> asked = new CopyOnWriteArrayList<>();

        @Subscribe
        public void onEvent(AppInstallOrUnInstallEventMessage message) {
            asked.add(message);
        }
    }

    private void install(String packageName, String label, String version, int flags, int apkSize) throws Exception {
        File apk = new File(RuntimeEnvironment.getApplication().getCacheDir(), packageName + ".apk");
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(new byte[apkSize]);
        }
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        info.versionName = version;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        info.applicationInfo.flags = flags;
        info.applicationInfo.sourceDir = apk.getPath();
        info.applicationInfo.publicSourceDir = apk.getPath();
        packages.installPackage(info);
    }
}
