package com.zenrivio.anytrans.model.appcontrol;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.provider.Settings;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.anytrans.DesktopSide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

/**
 * The desktop client opens an app's system info page on the phone (/openappinfo).
 */
@RunWith(RobolectricTestRunner.class)
public class AppControlModelTest {

    @Test
    public void appInfoOpensForAnInstalledAppOnly() throws Exception {
        DesktopSide.startServers();
        PackageInfo notes = new PackageInfo();
        notes.packageName = "com.example.notes";
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(notes);

        JsonObject opened = JsonParser.parseString(DesktopSide.get("/openappinfo?packageName=com.example.notes").body)
                .getAsJsonObject();
        assertEquals(1, opened.get("code").getAsInt());
        Intent shown = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shown.getAction());
        assertEquals("package:com.example.notes", shown.getDataString());

        JsonObject missing = JsonParser.parseString(DesktopSide.get("/openappinfo?packageName=com.example.gone").body)
                .getAsJsonObject();
        assertEquals(0, missing.get("code").getAsInt());
    }
}
