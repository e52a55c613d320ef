package com.zenrivio.anytrans.daemonservice;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Environment;

import com.zenrivio.anytrans.R;

import com.zenrivio.anytrans.AppStart;
import com.zenrivio.anytrans.LoopbackPhone;
import com.zenrivio.anytrans.view.activity.DialogActivity;
import com.zenrivio.anytrans.view.activity.MainActivity;
import com.zenrivio.anytrans.view.transfer.SelectFilesManager;
import com.zenrivio.anytrans.view.transfer.TransferSelectData;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.protocol.ProgressDataType;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.taskenum.TaskEnum;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PhoneToPhoneTransferTest {

    private ActivityController<MainActivity> screen;

    @After
    public void closeTheApp() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    /**
     * The sending side's client code offers a file to the phone at 127.0.0.1:8099 (this app's
     * server); the receiving side asks, the user accepts, and its download job fetches the file
     * from the sender's server, which reports the bytes it sent, and renames it into place.
     */
    @Test
    public void offeredFileIsAskedAcceptedDownloadedAndRenamed() throws Exception {
        LoopbackPhone.onWifi("phone0000000a");
        LoopbackPhone.startServers();
        screen = AppStart.launch(MainActivity.class, new Intent());
        MainActivity main = screen.get();

        Sent sent = new Sent();
        EventBus.getDefault().register(sent);
        try {
            File received = PhoneToPhone.sendAndReceive(main);
            assertNotNull("the file was not received", received);
            assertArrayEquals(PhoneToPhone.CONTENT, Files.readAllBytes(received.toPath()));
            PhoneToPhone.until(() -> sent.bytes == PhoneToPhone.CONTENT.length, () -> "sent " + sent.bytes);
        } finally {
            EventBus.getDefault().unregister(sent);
        }
    }

    /** Stands where the sending side's transfer screen listens for the progress of what its server sends. */
    public static class Sent {
        volatile long bytes;

        @Subscribe
        public void onEvent(ProgressData progress) {
            if (progress.getType() == ProgressDataType.send && progress.getTaskEnum() == TaskEnum.succeed) {
                bytes = progress.getCurrentSize();
            }
        }
    }
}
