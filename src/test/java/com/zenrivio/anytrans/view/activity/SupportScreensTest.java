package com.zenrivio.anytrans.view.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.zenrivio.anytrans.AppStart;
import com.zenrivio.anytrans.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

/** The feedback screen and the crash dialog, opened as the app's own screens. */
@RunWith(RobolectricTestRunner.class)
public class SupportScreensTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void feedbackHandsTheTypedMailToAMailApp() throws Exception {
        Activity a = AppStart.launch(FeedBackActivity.class, new Intent(app, FeedBackActivity.class)).get();
        TextView to = a.findViewById(R.id.tv_antrans_team);
        a.findViewById(R.id.click_bg1).performClick();
        assertEquals(a.getString(R.string.support_zenrivio), to.getText().toString());
        a.findViewById(R.id.click_bg1).performClick();
        assertEquals(a.getString(R.string.anytrans_team), to.getText().toString());

        ((EditText) a.findViewById(R.id.et_email)).setText("ann@mail.example");
        ((EditText) a.findViewById(R.id.et_content)).setText("The backup stops at half way.");
        a.findViewById(R.id.tv_send).performClick();
        Intent chooser = Shadows.shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, mail.getAction());
        assertEquals("message/rfc822", mail.getType());
        assertArrayEquals(new String[]{a.getString(R.string.support_zenrivio)}, mail.getStringArrayExtra(Intent.EXTRA_EMAIL));
        assertEquals("ann@mail.example", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("The backup stops at half way.", mail.getCharSequenceExtra(Intent.EXTRA_TEXT).toString());
    }

    @Test
    public void crashDialogStaysUntilContactOpensTheSupportPage() throws Exception {
        Activity a = AppStart.launch(CrashDialogActivity.class, new Intent(app, CrashDialogActivity.class)).get();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(Shadows.shadowOf(dialog).isCancelable());

        dialog.findViewById(R.id.contactus_id).performClick();
        assertFalse(dialog.isShowing());
        View page = ((ViewGroup) a.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(page instanceof WebView);
        assertEquals(a.getString(R.string.str_crash_support_address), Shadows.shadowOf((WebView) page).getLastLoadedUrl());
    }
}
