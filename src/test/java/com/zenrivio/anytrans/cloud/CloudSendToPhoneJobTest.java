package com.zenrivio.anytrans.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.job.JobWorkItem;
import android.content.Intent;
import android.os.Environment;
import android.widget.GridView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anytrans.AppStart;
import com.zenrivio.anytrans.LoopbackPhone;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.daemonservice.CloudLoadJobService;
import com.zenrivio.anytrans.daemonservice.ConnectionDeviceManager;
import com.zenrivio.anytrans.daemonservice.PhoneTransferService;
import com.zenrivio.anytrans.daemonservice.RecordingJobScheduler;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.view.activity.DialogActivity;
import com.zenrivio.anytrans.view.activity.MainActivity;
import com.zenrivio.anytrans.view.cloud.CloudActivity;
import com.zenrivio.anytrans.view.connect.OnlineDevicesActivity;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.standin.cloud.CloudStandIn.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import misavik.basicmodel.CloudUser;
import misavik.basicmodel.CloudUserAuth;

/**
 * Sending cloud files to another phone: the cloud screen's Send offers them to the phone at
 * 127.0.0.1:8099 (this app's own server), whose user accepts; that phone's download job fetches
 * them from the cloud with the sender's token.
 */
@RunWith(RobolectricTestRunner.class)
public class CloudSendToPhoneJobTest {
    private ActivityController<MainActivity> main;

    @After
    public void closeTheApp() {
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    @Test
    public void sendCloudFilesToAnotherPhone() throws Exception {
        LoopbackPhone.onWifi("phone0000000c");
        LoopbackPhone.startServers();
        main = AppStart.launch(MainActivity.class, new Intent());
        CloudJobs.database();
        for (String tag : CloudKit.ALL_KINDS) {
            WifiConnectionData peer = new WifiConnectionData();
            peer.setIp("127.0.0.1:8099");
            peer.setDeviceId("phone-c");
            peer.setDeviceName("Cid's phone");
            peer.setPlatform("Android");
            peer.setUpdateTime(System.currentTimeMillis());
            ConnectionDeviceManager.getInstance().addDeviceOrUpdate(peer);
            CloudUserAuth auth = CloudKit.signedIn(tag);
            CloudUser user = CloudKit.call(c -> CloudClientManager.getInstance().cloudUser(auth, c::accept));
            Store store = CloudKit.standIn(tag).store;
            for (Store.Node n : store.children(store.rootId)) {
                store.delete(n.id);
            }
            String name = "beach-" + tag + ".jpg";
            byte[] content = new byte[90_000];
            new Random(tag.hashCode()).nextBytes(content);
            store.file(store.rootId, name, content);

            Activity cloud = Robolectric.buildActivity(CloudActivity.class,
                    new Intent().putExtra("cloudUser", FastTransJson.toJson(user))).setup().get();
            RecyclerView list = cloud.findViewById(R.id.files_list_id);
            CloudKit.await(tag, () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1, 15000);
            cloud.findViewById(R.id.select_all).performClick();
            GridView menu = cloud.findViewById(R.id.include_bottomgroup_selected).findViewById(R.id.grid_view);
            ShadowLooper.idleMainLooper();
            menu.performItemClick(menu.getAdapter().getView(0, null, menu), 0, 0);

            Intent devices = next(cloud, OnlineDevicesActivity.class);
            Activity picker = Robolectric.buildActivity(OnlineDevicesActivity.class, devices).setup().get();
            RecordingJobScheduler.WORK.clear();
            ListView phones = picker.findViewById(R.id.device_list);
            phones.performItemClick(null, 0, 0);

            Intent ask = next(picker, DialogActivity.class);
            assertEquals(tag, "transfer_ask", ask.getStringExtra("type"));
            Robolectric.buildActivity(DialogActivity.class, ask).setup();
            ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();

            JobWorkItem[] fetch = new JobWorkItem[1];
            CloudKit.await(tag + " accepted", () -> !RecordingJobScheduler.WORK.isEmpty(), 15000);
            PhoneTransferService receiver = Robolectric.buildService(PhoneTransferService.class).create().get();
            java.lang.reflect.Method handle = PhoneTransferService.class.getDeclaredMethod("onHandleWork", Intent.class);
            handle.setAccessible(true);
            handle.invoke(receiver, RecordingJobScheduler.WORK.get(0).getIntent());
            CloudKit.await(tag + " queued", () -> {
                for (JobWorkItem w : RecordingJobScheduler.WORK) {
                    if (w.getIntent().hasExtra("download_work")) {
                        fetch[0] = w;
                        return true;
                    }
                }
                return false;
            }, 15000);
            CloudJobs.run(CloudLoadJobService.class, "download_work", fetch[0].getIntent().getStringExtra("download_work"));

            File[] received = new File[1];
            CloudKit.await(tag + " received", () -> {
                received[0] = find(Environment.getExternalStorageDirectory(), name);
                return received[0] != null && received[0].length() == content.length;
            }, 15000);
            assertNotNull(tag, received[0]);
            Thread.sleep(50);
            assertArrayEquals(tag, content, Files.readAllBytes(received[0].toPath()));
        }
    }

    private static Intent next(Activity from, Class<?> screen) {
        Intent[] found = new Intent[1];
        CloudKit.await(screen.getSimpleName(), () -> {
            Intent i;
            while ((i = org.robolectric.Shadows.shadowOf(from).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 15000);
        return found[0];
    }

    private static File find(File dir, String name) {
        File[] files = dir.listFiles();
        if (files == null) {
            return null;
        }
        for (File f : files) {
            File found = f.isDirectory() ? find(f, name) : f.getName().equals(name) ? f : null;
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
