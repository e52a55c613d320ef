package com.zenrivio.anytrans.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.config.RemoteServerConfig;
import com.zenrivio.anytrans.eventbus.CloseNotificationMessage;
import com.zenrivio.anytrans.eventbus.TransferAskDialogResult;
import com.zenrivio.anytrans.model.connection.TrustDevice;
import com.zenrivio.anytrans.model.connection.WaitTrustTimeOut;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class DialogActivityTest {
    private final List<Object> events = new ArrayList<>();

    @Before
    public void listen() {
        EventBus.getDefault().register(this);
    }

    @After
    public void stopListening() {
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEvent(TransferAskDialogResult result) {
        events.add(result);
    }

    @Subscribe
    public void onEvent(CloseNotificationMessage message) {
        events.add(message);
    }

    private static ActivityController<DialogActivity> open(String... extras) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class);
        for (int i = 0; i < extras.length; i += 2) {
            intent.putExtra(extras[i], extras[i + 1]);
        }
        return Robolectric.buildActivity(DialogActivity.class, intent).setup();
    }

    private static Dialog shownDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static void press(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void transferAskPassesTheAnswerOnAndCloses() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), DialogActivity.class)
                .putExtra("type", "transfer_ask").putExtra("groupId", "g7")
                .putExtra("deviceName", "Bea's phone").putExtra("totalCount", 12L).putExtra("ip", "127.0.0.1");
        DialogActivity activity = Robolectric.buildActivity(DialogActivity.class, intent).setup().get();
        Dialog dialog = shownDialog();
        String content = ((TextView) dialog.findViewById(R.id.content)).getText().toString();
        assertTrue(content, content.contains("Bea's phone") && content.contains("12"));
        assertTrue(DialogActivity.show);

        press(dialog, R.id.confirm);
        assertEquals(1, events.size());
        TransferAskDialogResult result = (TransferAskDialogResult) events.get(0);
        assertTrue(result.isAllow());
        assertEquals("g7", result.getGroupId());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void trustAskRecordsTheAnswerForTheWaitingClient() {
        TrustDevice trust = RemoteServerConfig.getInstance().getTrustDevice();
        trust.requst("client-1");
        DialogActivity allowed = open("type", "trust_ask", "serviceId", "client-1", "deviceName", "Desk").get();
        press(shownDialog(), R.id.confirm);
        assertTrue(allowed.isFinishing());
        assertEquals("allow", trust.go("client-1"));

        trust.requst("client-2");
        DialogActivity refused = open("type", "trust_ask", "serviceId", "client-2", "deviceName", "Desk").get();
        press(shownDialog(), R.id.cancel);
        assertTrue(refused.isFinishing());
        assertEquals("refuse", trust.go("client-2"));

        // the client gave up waiting: only its own prompt closes
        DialogActivity waiting = open("type", "trust_ask", "serviceId", "client-3", "deviceName", "Desk").get();
        EventBus.getDefault().post(new WaitTrustTimeOut("client-9"));
        assertFalse(waiting.isFinishing());
        EventBus.getDefault().post(new WaitTrustTimeOut("client-3"));
        assertTrue(waiting.isFinishing());
    }

    @Test
    public void closeNotificationClosesOnlyOnConfirm() {
        DialogActivity kept = open("type", "close_notification").get();
        press(shownDialog(), R.id.cancel);
        assertTrue(kept.isFinishing());
        assertTrue(events.isEmpty());

        DialogActivity closed = open("type", "close_notification").get();
        press(shownDialog(), R.id.confirm);
        assertTrue(closed.isFinishing());
        assertTrue(events.get(0) instanceof CloseNotificationMessage);
    }

    @Test
    public void refreshTokenInvalidNamesTheCloudAndClosesWhenKnown() {
        DialogActivity activity = open("type", "refreshtoken_invalid",
                "data", "{\"cloudTag\":\"googledrive\",\"email\":\"a@example.com\"}").get();
        Dialog dialog = shownDialog();
        press(dialog, R.id.confirm);
        assertFalse(dialog.isShowing());
        assertTrue(activity.isFinishing());

        ActivityController<DialogActivity> empty = open("type", "refreshtoken_invalid");
        assertTrue(empty.get().isFinishing());
        empty.pause().stop().destroy();
        assertFalse(DialogActivity.show);
    }

    @Test
    public void noTypeClosesAtOnce() {
        ActivityController<DialogActivity> controller = open();
        assertTrue(controller.get().isFinishing());
        controller.pause().stop().destroy();
        assertFalse(DialogActivity.show);
    }
}
