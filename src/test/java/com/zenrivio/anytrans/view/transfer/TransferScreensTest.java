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
