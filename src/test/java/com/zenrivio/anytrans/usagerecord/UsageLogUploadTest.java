package com.zenrivio.anytrans.usagerecord;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.zenrivio.anytrans.AppStart;
import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.StandIns;
import com.zenrivio.anytrans.view.activity.MainActivity;
import com.zenrivio.anytrans.view.login.LoginManager;
import com.zenrivio.anytrans.view.settings.SettingsActivity;
import com.zenrivio.standin.account.AccountServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class UsageLogUploadTest {

    @Test
    public void sessionIsUploadedWhenTheAppCloses() throws Exception {
        AccountServer server = StandIns.account();
        StandIns.version();
        Context app = RuntimeEnvironment.getApplication();
        AccountServer.Account acc = server.addAccount("rex@mail.example", "secret12", "Rex");
        LoginManager.getInstance().setLoginState(true);
        LoginManager.getInstance().setToken(server.tokenFor(acc));
        RecordUtils.getInstance().record(RecordMode.APP_START, MainApplication.class);

        ActivityController<SettingsActivity> settings = AppStart.launch(SettingsActivity.class, new Intent(app, SettingsActivity.class));
        Thread.sleep(1100);
        settings.pause();
        ActivityController<MainActivity> main = AppStart.launch(MainActivity.class, new Intent(app, MainActivity.class));
        int before = server.logs.size();
        main.pause().stop().destroy();
        StandIns.await("usage log", () -> server.logs.size() > before);

        JsonObject log = server.logs.get(server.logs.size() - 1);
        assertEquals("AT-App (Android)", log.get("product").getAsString());
        boolean settingsSeen = false;
        for (JsonElement item : log.getAsJsonArray("logs")) {
            JsonObject entry = item.getAsJsonObject();
            assertTrue(entry.get("duration").getAsInt() > 0);
            settingsSeen |= entry.get("title").getAsString().equals("设置页");
        }
        assertTrue(settingsSeen);
    }
}
