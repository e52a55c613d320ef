package com.zenrivio.anytrans.view.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.ListView;

import com.zenrivio.anytrans.AppStart;
import com.zenrivio.anytrans.LoopbackPhone;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.daemonservice.ConnectionDeviceManager;
import com.zenrivio.anytrans.daemonservice.PhoneToPhone;
import com.zenrivio.anytrans.daemonservice.RecordingJobScheduler;
import com.zenrivio.anytrans.phone.Touch;
import com.zenrivio.anytrans.sqlite.SingleSqliteDbManager;
import com.zenrivio.anytrans.sqlite.SqliteClientManager;
import com.zenrivio.anytrans.sqlite.TransferHistoryTb;
import com.zenrivio.anytrans.sqlite.model.TransferHistoryBean;
import com.zenrivio.anytrans.view.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The sending phone's group screen (the other phone's transfers) cancels a waiting transfer with
 * the row's own button, and the group's detail fetches a failed file again; the receiving side is
 * this app's server at 127.0.0.1:8099 and its download job.
 */
@RunWith(RobolectricTestRunner.class)
public class RetryCancelTest {
    private ActivityController<MainActivity> screen;
    private ActivityController<PhoneTransferGroupActivity> group;
    private String groupId;
    private File source;

    @Before
    public void start() throws Exception {
        LoopbackPhone.onWifi("phone00000011");
        LoopbackPhone.startServers();
        screen = AppStart.launch(MainActivity.class, new Intent());
    }

    @After
    public void closeTheApp() throws Exception {
        // Events still queued for the main thread are delivered before the next test's looper.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        if (group != null) {
            group.pause().stop().destroy();
        }
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    /** Offers new files to "phone-b" and lets its user accept; the download jobs are queued, not run. */
    private void sendAndAccept(String... names) throws Exception {
        groupId = PhoneToPhone.offerAndAccept(screen.get(), names);
        source = new File(Environment.getExternalStorageDirectory(), "Documents/" + names[names.length - 1]);
    }

    /** The sender's screen of the phone it sent to (accepting made the sender the current phone). */
    private void openGroupScreen() {
        ConnectionDeviceManager.getInstance().setCurrentDeviceId("phone-b");
        group = Robolectric.buildActivity(PhoneTransferGroupActivity.class, new Intent()).setup();
    }

    /** The row of the group screen that shows these texts, once it shows them. */
    private View row(String... texts) throws Exception {
        return row(group.get().findViewById(R.id.transfer_group), texts);
    }

    private static View row(ListView list, String... texts) throws Exception {
        View[] found = new View[1];
        PhoneToPhone.until(() -> {
            View root = list.getRootView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                String shown = Touch.texts(list.getChildAt(i));
                if (java.util.Arrays.stream(texts).allMatch(shown::contains)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        }, () -> Touch.texts(list));
        return found[0];
    }

    private List<TransferHistoryBean> records() {
        List<TransferHistoryBean> rows = SqliteClientManager.getInstance().query(new TransferHistoryTb(), null, null, "groupId", groupId);
        return rows == null ? new ArrayList<>() : rows;
    }

    @Test
    public void aWaitingTransferIsDroppedWhenTheSenderTapsCancel() throws Exception {
        sendAndAccept("invoice.txt");
        openGroupScreen();
        row("invoice.txt").findViewById(R.id.cancel_or_repeat).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.delete).performClick();

        ListView list = group.get().findViewById(R.id.transfer_group);
        PhoneToPhone.until(() -> {
            Touch.layout(list.getRootView());
            return !Touch.texts(list).contains("invoice.txt") && records().isEmpty();
        }, () -> Touch.texts(list) + " " + records().size());
    }

    /** The receiving phone's own retry: a failed file tapped in the group's detail. */
    @Test
    public void aFailedFileTappedInTheGroupsDetailIsFetchedAgain() throws Exception {
        sendAndAccept("ledger.txt", "minutes.txt");
        File ledger = new File(source.getParentFile(), "ledger.txt");
        File away = new File(ledger.getPath() + ".away");
        File otherAway = new File(source.getPath() + ".away");
        assertTrue(ledger.renameTo(away));
        assertTrue(source.renameTo(otherAway));
        PhoneToPhone.runJob(0);
        PhoneToPhone.runJob(1);
        openGroupScreen();
        View groupRow = row("ledger.txt", group.get().getString(R.string.transfer_senderror));
        // Both sides share one database here; the sender's own rows stay on the sender.
        SingleSqliteDbManager.getInstance().getDb().delete("historytable_1", "groupId=? AND send=1", new String[]{groupId});
        groupRow.findViewById(R.id.click_item).performClick();
        Intent open = PhoneToPhone.waitForActivity(group.get(), PhoneTransferDetailActivity.class);
        Activity detail = Robolectric.buildActivity(PhoneTransferDetailActivity.class, open).setup().get();

        assertTrue(away.renameTo(ledger));
        ListView files = detail.findViewById(R.id.transfer_list_view);
        View failed = row(files, "ledger.txt");
        int position = files.getPositionForView(failed);
        files.performItemClick(failed, position, files.getItemIdAtPosition(position));
        PhoneToPhone.until(() -> RecordingJobScheduler.WORK.size() == 3, RecordingJobScheduler.WORK::toString);
        PhoneToPhone.runJob(2);
        File[] received = new File[1];
        PhoneToPhone.until(() -> (received[0] = PhoneToPhone.find(Environment.getExternalStorageDirectory(), "ledger.txt", ledger)) != null,
                () -> records().size() + " records");
        assertArrayEquals(PhoneToPhone.CONTENT, Files.readAllBytes(received[0].toPath()));
        assertEquals(null, PhoneToPhone.find(Environment.getExternalStorageDirectory(), "minutes.txt", source));
    }
}
