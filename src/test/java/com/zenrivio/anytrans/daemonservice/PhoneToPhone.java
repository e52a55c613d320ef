package com.zenrivio.anytrans.daemonservice;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Environment;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.view.activity.DialogActivity;
import com.zenrivio.anytrans.view.activity.MainActivity;
import com.zenrivio.anytrans.view.transfer.SelectFilesManager;
import com.zenrivio.anytrans.view.transfer.TransferSelectData;
import com.zenrivio.protocol.WifiConnectionData;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

/**
 * Both sides of a phone-to-phone transfer in one app: the sending side's client code offers a
 * file to the phone at 127.0.0.1:8099 (this app's server), the receiving side's user accepts, and
 * its download job (run as Android runs a JobIntentService's work) fetches the file.
 */
public final class PhoneToPhone {
    public static final byte[] CONTENT = new byte[70000];

    static {
        for (int i = 0; i < CONTENT.length; i++) {
            CONTENT[i] = (byte) ('a' + i % 26);
        }
    }

    private PhoneToPhone() {
    }

    /** Sends Documents/recipe card.txt, as a new group, to "phone-b"; returns the received copy or null. */
    public static File sendAndReceive(MainActivity main) throws Exception {
        peerOnline();
        File dir = new File(Environment.getExternalStorageDirectory(), "Documents");
        dir.mkdirs();
        File source = new File(dir, "recipe card.txt");
        Files.write(source.toPath(), CONTENT);

        TransferSelectData selection = new TransferSelectData();
        selection.setGroupId("group-" + System.nanoTime());
        selection.setFileType("other");
        selection.setDeviceId("phone-b");
        selection.setTransferList(new ArrayList<>(Collections.singletonList(source.getPath())));
        SelectFilesManager.getInstance().phonesSend(selection);
        return receive(main, 1, "recipe card.txt", source);
    }

    /**
     * Offers new files Documents/NAME, as a new group, to "phone-b", whose user accepts; the
     * download jobs are queued, not run. Returns the group's id.
     */
    public static String offerAndAccept(MainActivity main, String... names) throws Exception {
        peerOnline();
        List<String> paths = new ArrayList<>();
        for (String name : names) {
            File file = new File(Environment.getExternalStorageDirectory(), "Documents/" + name);
            file.getParentFile().mkdirs();
            Files.write(file.toPath(), CONTENT);
            paths.add(file.getPath());
        }
        TransferSelectData selection = new TransferSelectData();
        selection.setGroupId("group-" + System.nanoTime());
        selection.setFileType("other");
        selection.setDeviceId("phone-b");
        selection.setTransferList(paths);
        SelectFilesManager.getInstance().phonesSend(selection);
        Intent ask = waitForActivity(main, DialogActivity.class);
        Robolectric.buildActivity(DialogActivity.class, ask).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        until(() -> RecordingJobScheduler.WORK.size() == names.length, RecordingJobScheduler.WORK::toString);
        return selection.getGroupId();
    }

    /** "phone-b" (this app's own server at 127.0.0.1:8099) is online and is the phone chosen on the radar. */
    public static void peerOnline() {
        WifiConnectionData peer = new WifiConnectionData();
        peer.setIp("127.0.0.1:8099");
        peer.setDeviceId("phone-b");
        peer.setDeviceName("Bea's phone");
        peer.setPlatform("Android");
        peer.setUpdateTime(System.currentTimeMillis());
        ConnectionDeviceManager.getInstance().addOrupdateOnline_OfflineDevices(peer);
        ConnectionDeviceManager.getInstance().setCurrentDeviceId("phone-b");
        RecordingJobScheduler.WORK.clear();
    }

    /**
     * The receiving side: the ask dialog of a send of count items is accepted, the download job
     * runs as Android runs it, and the received file of this name (other than the source) is
     * returned, or null.
     */
    public static File receive(MainActivity main, long count, String name, File source) throws Exception {
        Intent ask = waitForActivity(main, DialogActivity.class);
        assertEquals("transfer_ask", ask.getStringExtra("type"));
        assertEquals(count, ask.getLongExtra("totalCount", 0));
        Robolectric.buildActivity(DialogActivity.class, ask).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();

        for (int i = 0; i < 750 && RecordingJobScheduler.WORK.isEmpty(); i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        assertEquals(1, RecordingJobScheduler.WORK.size());
        runJob(0);

        File received = null;
        for (int i = 0; i < 750 && received == null; i++) {
            ShadowLooper.idleMainLooper();
            received = find(Environment.getExternalStorageDirectory(), name, source);
            Thread.sleep(20);
        }
        return received;
    }

    /** Idles the main looper until the condition holds (at most 15 s); the message tells what was seen. */
    public static void until(BooleanSupplier condition, Supplier<String> seen) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("not met in 15 s; seen: " + seen.get());
            }
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
    }

    /** Runs the download work queued at this index as Android runs a JobIntentService's work. */
    public static void runJob(int index) {
        JobWorkItem work = RecordingJobScheduler.WORK.get(index);
        Robolectric.buildService(PhoneTransferService.class).create().get().onHandleWork(work.getIntent());
    }

    public static File find(File dir, String name, File except) {
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File f : files) {
            if (f.isDirectory()) {
                File found = find(f, name, except);
                if (found != null) {
                    return found;
                }
            } else if (f.getName().equals(name) && !f.equals(except)) {
                return f;
            }
        }
        return null;
    }

    public static Intent waitForActivity(Activity from, Class<?> screen) throws InterruptedException {
        for (int i = 0; i < 750; i++) {
            ShadowLooper.idleMainLooper();
            Intent next;
            while ((next = Shadows.shadowOf(from).getNextStartedActivity()) != null) {
                if (next.getComponent() != null && next.getComponent().getClassName().equals(screen.getName())) {
                    return next;
                }
            }
            Thread.sleep(20);
        }
        throw new AssertionError("no " + screen.getSimpleName() + " was opened");
    }
}
