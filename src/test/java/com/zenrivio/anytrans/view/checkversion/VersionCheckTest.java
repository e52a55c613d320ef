package com.zenrivio.anytrans.view.checkversion;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrivio.anytrans.AppStart;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.StandIns;
import com.zenrivio.anytrans.cmodel.version.CheckVersionRuler;
import com.zenrivio.anytrans.view.about.AboutActivity;
import com.zenrivio.anytrans.view.activity.MainActivity;
import com.zenrivio.anytrans.view.activity.WebViewActivity;
import com.zenrivio.anytrans.view.dialog.NewVersionDialog;
import com.zenrivio.anytrans.config.LinkConfig;
import com.zenrivio.standin.version.VersionServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class VersionCheckTest {
    private VersionServer server;
    private Context app;

    @Before
    public void setUp() throws Exception {
        server = StandIns.version();
        StandIns.account();
        server.withdrawAll();
        app = RuntimeEnvironment.getApplication();
    }

    private void publish(String version) {
        Map<String, String> notes = new HashMap<>();
        notes.put("en", "Faster transfers");
        notes.put("fr", "Transferts plus rapides");
        server.publish("android", version, notes, "https://downloads.example/at-" + version + ".apk");
    }

    private static String text(Dialog d, int id) {
        return ((TextView) d.findViewById(id)).getText().toString();
    }

    private static boolean toastShows(String text) {
        Toast toast = ShadowToast.getLatestToast();
        return toast != null && toast.getView() instanceof TextView
                && text.equals(((TextView) toast.getView()).getText().toString());
    }

    @Test
    public void automaticCheckAtStartShowsTheDialogAndWaitsTwoDays() throws Exception {
        publish("99.1.0");
        Activity main = AppStart.launch(MainActivity.class, new Intent(app, MainActivity.class)).get();
        StandIns.await("new-version dialog", () -> ShadowDialog.getLatestDialog() instanceof NewVersionDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("99.1.0", text(dialog, R.id.version));
        assertEquals("Faster transfers", text(dialog, R.id.content));
        dialog.findViewById(R.id.update).performClick();
        Intent view = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://downloads.example/at-99.1.0.apk", view.getDataString());

        int checks = server.checks.size();
        new CheckVersionRuler().check(main);
        Thread.sleep(300);
        ShadowLooper.idleMainLooper();
        assertEquals(checks, server.checks.size());
    }

    @Test
    public void checkFromAbout() throws Exception {
        Activity about = AppStart.launch(AboutActivity.class, new Intent(app, AboutActivity.class)).get();
        about.findViewById(R.id.check_version).performClick();
        StandIns.await("no-update toast", () -> toastShows(app.getString(R.string.about_noupdate)));
        assertTrue(server.checks.get(server.checks.size() - 1).startsWith("android "));

        publish("99.2.0");
        about.findViewById(R.id.check_version).performClick();
        StandIns.await("new-version dialog", () -> ShadowDialog.getLatestDialog() instanceof NewVersionDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("99.2.0", text(dialog, R.id.version));
        dialog.findViewById(R.id.ignore).performClick();
        assertTrue(!dialog.isShowing());
    }

    @Test
    public void aboutLinksOpenTheWebPage() throws Exception {
        Activity about = AppStart.launch(AboutActivity.class, new Intent(app, AboutActivity.class)).get();
        about.findViewById(R.id.at_learn_more).performClick();
        Intent at = Shadows.shadowOf(about).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), at.getComponent().getClassName());
        assertEquals(LinkConfig.getAtAppLink(), at.getStringExtra("URL"));
        about.findViewById(R.id.pr_learn_more).performClick();
        Intent pr = Shadows.shadowOf(about).getNextStartedActivity();
        assertEquals(LinkConfig.getPrAppLink(), pr.getStringExtra("URL"));
    }
}
