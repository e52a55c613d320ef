package com.zenrivio.anytrans.model.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Build;
import android.os.Environment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.zenrivio.anytrans.model.PhoneHttp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class DeviceRoutesTest {
    private PhoneHttp http;

    @Before
    public void setUp() throws Exception {
        ShadowStatFs.registerStats(Environment.getDataDirectory(), 1000, 500, 400);
        ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 3000, 2000, 1000);
        http = PhoneHttp.start();
    }

    @After
    public void tearDown() throws Exception {
        http.stop();
    }

    @Test
    public void deviceInfoDescribesThePhoneAndItsStorage() throws Exception {
        JsonObject info = JsonParser.parseString(http.text(http.get("/deviceinfo"))).getAsJsonObject();
        assertEquals(Build.BRAND, info.get("deviceBrand").getAsString());
        assertTrue(info.get("deviceName").getAsString(), info.get("deviceName").getAsString().contains(Build.MODEL));
        assertEquals(Build.VERSION.RELEASE, info.get("androidVersion").getAsString());
        assertEquals("google_play", info.get("appStore").getAsString());
        JsonArray storages = info.getAsJsonArray("storageDataList");
        assertEquals(storages.toString(), 2, storages.size());
        JsonObject internal = storages.get(0).getAsJsonObject();
        assertEquals("INTERNAL", internal.get("storageKind").getAsString());
        assertEquals(1000L * ShadowStatFs.BLOCK_SIZE, internal.get("totalSize").getAsLong());
        assertEquals(400L * ShadowStatFs.BLOCK_SIZE, internal.get("available").getAsLong());
        JsonObject sdcard = storages.get(1).getAsJsonObject();
        assertEquals("SDCARD", sdcard.get("storageKind").getAsString());
        assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), sdcard.get("rootPath").getAsString());
        assertEquals(3000L * ShadowStatFs.BLOCK_SIZE, sdcard.get("totalSize").getAsLong());
    }
}
