package com.zenrivio.anytrans.model.permission;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.Manifest;
import android.app.Application;
import android.content.Intent;

import com.google.gson.JsonParser;
import com.zenrivio.anytrans.model.PhoneHttp;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
public class PermissionRoutesTest {
    private PhoneHttp http;
    private ShadowApplication app;

    @Before
    public void setUp() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        app = Shadows.shadowOf(application);
        app.grantPermissions(Manifest.permission.READ_CONTACTS);
        app.denyPermissions(Manifest.permission.READ_SMS);
        http = PhoneHttp.start();
    }

    @After
    public void tearDown() throws Exception {
        http.stop();
    }

    @Test
    public void checkPermissionAnswersFromTheGrantsAndAsksForMissingOnes() throws Exception {
        assertTrue(available(http.text(http.post("/checkpermission", "{\"permissions\":[{\"id\":\"READ_CONTACTS\"}]}"))));
        assertNull(app.getNextStartedActivity());

        assertFalse(available(http.text(http.post("/checkpermission",
                "{\"permissions\":[{\"id\":\"READ_CONTACTS\"},{\"id\":\"READ_SMS\"}]}"))));
        Intent ask = app.getNextStartedActivity();
        assertEquals("permissions", ask.getStringExtra("permissionKind"));
        assertTrue(ask.getStringExtra("permissionRequire").contains(Manifest.permission.READ_SMS));

        // no known permission in the request
        assertEquals(400, http.post("/checkpermission", "{\"permissions\":[{\"id\":\"FLY\"}]}").code());
    }

    @Test
    public void settingsRoutesOpenTheScreens() throws Exception {
        http.text(http.post("/permissionsettings", "{}"));
        Intent settings = app.getNextStartedActivity();
        assertEquals("android.settings.APPLICATION_DETAILS_SETTINGS", settings.getAction());
        assertEquals("package:com.zenrivio.anytrans", settings.getData().toString());

        assertFalse(available(http.text(http.post("/checksecondarysdcardsettings", "{}"))));
        assertEquals("secondary_sdcard", app.getNextStartedActivity().getStringExtra("permissionKind"));
    }

    private static boolean available(String json) {
        return JsonParser.parseString(json).getAsJsonObject().get("available").getAsBoolean();
    }
}
