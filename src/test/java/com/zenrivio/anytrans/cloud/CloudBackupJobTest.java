package com.zenrivio.anytrans.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.zenrivio.anytrans.backup.BackupManager;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.daemonservice.CloudUploadJobService;
import com.zenrivio.anytrans.viewmodel.PhotoViewData;
import com.zenrivio.standin.cloud.CloudStandIn.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

import misavik.basicmodel.CloudUser;
import misavik.basicmodel.CloudUserAuth;

/** Backing up new photos to a cloud: into a folder named after the phone, found or made on the first run. */
@RunWith(RobolectricTestRunner.class)
public class CloudBackupJobTest {

    /** Backs up one new photo as the app does and runs its upload job; returns the photo. */
    private static File backUp(Context context, CloudUser user, File camera, String name) throws Exception {
        File photo = new File(camera, name);
        byte[] content = new byte[30_000];
        new Random(name.hashCode()).nextBytes(content);
        Files.write(photo.toPath(), content);
        PhotoViewData p = new PhotoViewData();
        p.setUrl(photo.getAbsolutePath());
        List<PhotoViewData> photos = new ArrayList<>();
        photos.add(p);
        BackupManager.getInstance().uploadPhotos(context, user, photos, null);
        String[] work = new String[1];
        CloudKit.await(name, () -> {
            for (String json : CloudJobs.storedUploads()) {
                if (json.contains(photo.getName())) {
                    work[0] = json;
                    return true;
                }
            }
            return false;
        }, 10000);
        CloudJobs.run(CloudUploadJobService.class, "upload_work", work[0]);
        return photo;
    }

    @Test
    public void backUpNewPhotosToEachKindAndAgainIntoTheSameFolder() throws Exception {
        CloudJobs.database();
        Context context = RuntimeEnvironment.getApplication();
        String device = ServerConfig.getInstance().getDeviceName();
        File camera = new File(context.getExternalFilesDir(null), "DCIM");
        camera.mkdirs();
        for (String tag : CloudKit.ALL_KINDS) {
            CloudUserAuth auth = CloudKit.signedIn(tag);
            CloudUser user = CloudKit.call(c -> CloudClientManager.getInstance().cloudUser(auth, c::accept));
            Store store = CloudKit.standIn(tag).store;
            // iCloud Drive has no metadata op, so its second backup never runs (README).
            String[] names = tag.equals("iclouddrive") ? new String[]{"IMG_1_" + tag + ".jpg"}
                    : new String[]{"IMG_1_" + tag + ".jpg", "IMG_2_" + tag + ".jpg"};
            for (String name : names) {
                File photo = backUp(context, user, camera, name);
                CloudKit.await(tag + " " + name, () -> store.child(store.rootId, device) != null
                        && store.child(store.child(store.rootId, device).id, name) != null
                        && store.child(store.child(store.rootId, device).id, name).data.length == photo.length(), 15000);
                assertArrayEquals(tag, Files.readAllBytes(photo.toPath()), store.child(store.child(store.rootId, device).id, name).data);
            }
            assertEquals(tag, 1, countNamed(store, device));
        }
    }

    private static int countNamed(Store store, String name) {
        int n = 0;
        for (Store.Node c : store.children(store.rootId)) {
            if (c.name.equals(name)) {
                n++;
            }
        }
        return n;
    }
}
