package com.zenrivio.anytrans.view.transfer;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.zenrivio.anytrans.AppStart;
import com.zenrivio.anytrans.LoopbackPhone;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.phone.Touch;
import com.zenrivio.anytrans.util.FileSizeFormatUtil;
import com.zenrivio.anytrans.daemonservice.ConnectionDeviceManager;
import com.zenrivio.anytrans.daemonservice.PhoneToPhone;
import com.zenrivio.anytrans.view.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TransferScreensTest {
    private ActivityController<MainActivity> screen;

    @After
    public void closeTheApp() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    /** After a file went to another phone, that phone's group screen (its history) shows it. */
    @Test
    public void groupScreenShowsTheSentFile() throws Exception {
        LoopbackPhone.onWifi("phone0000000f");
        LoopbackPhone.startServers();
        screen = AppStart.launch(MainActivity.class, new Intent());
        assertNotNull(PhoneToPhone.sendAndReceive(screen.get()));

        // Both sides are this one app, so the group screen is opened as the sender sees it.
        ConnectionDeviceManager.getInstance().setCurrentDeviceId("phone-b");
        Activity group = Robolectric.buildActivity(PhoneTransferGroupActivity.class, new Intent()).setup().get();
        String groupTexts = texts(group, "group", "recipe card.txt");
        assertTrue(groupTexts, groupTexts.contains("recipe card.txt"));

    }

    /**
     * Four files go to another phone. While the last still waits, that phone's row on the
     * Transfer tab shows the transfer (done / total size), its group counts 3/4 and the group's
     * detail shows the last file waiting; once it is in, the group counts 4/4 and the row shows
     * the phone's history again.
     */
    @Test
    public void transferTabGroupAndDetailShowTheProgressOfAGroup() throws Exception {
        LoopbackPhone.onWifi("phone00000013");
        LoopbackPhone.startServers();
        screen = AppStart.launch(MainActivity.class, new Intent());
        PhoneToPhone.offerAndAccept(screen.get(), "plan.txt", "map.txt", "list.txt", "route.txt");

        // Back on the Transfer tab (the group screen was opened over it), which lists the phone.
        screen.pause().resume();
        View tab = screen.get().findViewById(R.id.list_view);
        PhoneToPhone.until(() -> shows(tab, "Bea's phone"), () -> Touch.texts(tab));
        for (int job = 0; job < 3; job++) {
            PhoneToPhone.runJob(job);
        }
        String total = "/ " + FileSizeFormatUtil.format(4L * PhoneToPhone.CONTENT.length);
        PhoneToPhone.until(() -> shows(tab, "Bea's phone") && Touch.texts(tab).contains(total), () -> Touch.texts(tab));

        ConnectionDeviceManager.getInstance().setCurrentDeviceId("phone-b");
        Activity group = Robolectric.buildActivity(PhoneTransferGroupActivity.class, new Intent()).setup().get();
        ListView rows = group.findViewById(R.id.transfer_group);
        PhoneToPhone.until(() -> shows(rows, "3/4"), () -> Touch.texts(rows));
        for (int i = 0; i < rows.getChildCount(); i++) {
            if (Touch.texts(rows.getChildAt(i)).contains("3/4")) {
                rows.getChildAt(i).findViewById(R.id.click_item).performClick();
            }
        }
        Intent open = PhoneToPhone.waitForActivity(group, PhoneTransferDetailActivity.class);
        View files = Robolectric.buildActivity(PhoneTransferDetailActivity.class, open).setup().get()
                .findViewById(R.id.transfer_list_view);
        String waiting = group.getString(R.string.cloud_transfer_waiting);
        PhoneToPhone.until(() -> shows(files, "route.txt") && Touch.texts(files).contains(waiting), () -> Touch.texts(files));

        PhoneToPhone.runJob(3);
        PhoneToPhone.until(() -> shows(rows, "4/4"), () -> Touch.texts(rows));
        PhoneToPhone.until(() -> shows(tab, "Bea's phone") && !Touch.texts(tab).contains(total), () -> Touch.texts(tab));
    }

    /** Lays the screen out and tells whether it shows this text. */
    private static boolean shows(View view, String text) {
        View root = view.getRootView();
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
        return Touch.texts(view).contains(text);
    }

    private static String texts(Activity activity, String name, String expected) throws Exception {
        View root = activity.getWindow().getDecorView();
        List<String> found = new ArrayList<>();
        for (int i = 0; i < 450 && !found.toString().contains(expected); i++) {
            ShadowLooper.idleMainLooper();
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1520, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1520);
            found = AppStart.texts(root, new ArrayList<>());
            Thread.sleep(20);
        }
        AppStart.save(root, new File("target/screen-transfer-" + name + ".png"));
        return found.toString();
    }
}
