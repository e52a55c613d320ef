package com.zenrivio.anytrans.view.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;

import com.zenrivio.anytrans.AppStart;
import com.zenrivio.anytrans.LoopbackPhone;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.daemonservice.PhoneToPhone;
import com.zenrivio.anytrans.phone.Touch;
import com.zenrivio.anytrans.view.activity.MainActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.util.Arrays;

/**
 * After two files went to another phone, the Transfer tab's history lists that phone; its row
 * opens the phone's transfer groups and the group opens its detail with both files.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HistoryScreensTest {
    private ActivityController<MainActivity> screen;

    @After
    public void closeTheApp() throws Exception {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    /** The first child of the list that shows all these texts, laid out at screen size. */
    private static View row(ViewGroup list, String... texts) throws Exception {
        View[] found = new View[1];
        PhoneToPhone.until(() -> {
            View root = list.getRootView();
            root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 1080, 1920);
            for (int i = 0; i < list.getChildCount(); i++) {
                String shown = Touch.texts(list.getChildAt(i));
                if (Arrays.stream(texts).allMatch(shown::contains)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        }, () -> Touch.texts(list));
        return found[0];
    }

    private static <T extends Activity> T opened(Activity from, Class<T> screen) throws Exception {
        Intent intent = PhoneToPhone.waitForActivity(from, screen);
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    @Test
    public void historyListsThePhoneItsGroupAndTheGroupsFiles() throws Exception {
        LoopbackPhone.onWifi("phone00000012");
        LoopbackPhone.startServers();
        screen = AppStart.launch(MainActivity.class, new Intent());
        MainActivity main = screen.get();

        PhoneToPhone.offerAndAccept(main, "agenda.txt", "roster.txt");
        File first = new File(Environment.getExternalStorageDirectory(), "Documents/agenda.txt");
        File second = new File(first.getParentFile(), "roster.txt");
        PhoneToPhone.runJob(0);
        PhoneToPhone.runJob(1);

        PhoneToPhone.until(() -> PhoneToPhone.find(first.getParentFile().getParentFile(), "roster.txt", second) != null
                && PhoneToPhone.find(first.getParentFile().getParentFile(), "agenda.txt", first) != null, () -> "");

        // The app's next start: the Transfer tab lists the phone with its files.
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        screen.pause().stop().destroy();
        screen = AppStart.launch(MainActivity.class, new Intent());
        main = screen.get();
        AbsListView devices = main.findViewById(R.id.list_view);
        View phone = row(devices, "Bea's phone", main.getString(R.string.home_devices_files).replace("%1$d", ""));
        AppStart.save(devices, new File("target/screen-transfer-history.png"));
        phone.findViewById(R.id.device).performClick();
        Activity groups = opened(main, PhoneTransferGroupActivity.class);

        View group = row(groups.findViewById(R.id.transfer_group), "agenda.txt");
        AppStart.save(groups.getWindow().getDecorView(), new File("target/screen-transfer-history-groups.png"));
        group.findViewById(R.id.click_item).performClick();
        Activity detail = opened(groups, PhoneTransferDetailActivity.class);

        ViewGroup files = detail.findViewById(R.id.transfer_list_view);
        row(files, "agenda.txt");
        row(files, "roster.txt");
        AppStart.save(detail.getWindow().getDecorView(), new File("target/screen-transfer-history-detail.png"));
    }
}
