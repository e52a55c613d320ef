package com.zenrivio.anytrans.cloud;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anytrans.AppStart;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.daemonservice.CloudUploadJobService;
import com.zenrivio.anytrans.phone.PhoneMedia;
import com.zenrivio.anytrans.phone.Touch;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.view.activity.MainActivity;
import com.zenrivio.anytrans.view.cloud.CloudActivity;
import com.zenrivio.anytrans.view.cloud.CloudUploadTargetActivity;
import com.zenrivio.anytrans.view.cloud.SelectCloudActivity;
import com.zenrivio.anytrans.view.share.ThirdSharingActivity;
import com.zenrivio.anytrans.view.transfer.SelectFilesManager;
import com.zenrivio.anytrans.view.transfer.TransferFilesActivity;
import com.zenrivio.anytrans.view.transfer.UploadSelectContentActivity;
import com.zenrivio.standin.cloud.CloudStandIn.Store;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import misavik.basicmodel.CloudUser;
import misavik.basicmodel.CloudUserAuth;

/**
 * Uploading phone files through the screens: from a cloud folder (+, Upload, pick files) and from a
 * share into the app (pick an account and a folder in it). The file manager's Upload goes through
 * the same pickers (view/explore/PhotoSendUploadTest).
 */
@RunWith(RobolectricTestRunner.class)
public class CloudUploadScreensJobTest {
    private ActivityController<MainActivity> main;

    @After
    public void backToSending() {
        SelectFilesManager.getInstance().phonesSendPrepare();
        if (main != null) {
            main.pause().stop().destroy();
        }
    }

    private static CloudUser linked(String tag, String email) {
        CloudKit.standIn(tag).email = email;
        CloudUserAuth auth = CloudKit.signedIn(tag);
        CloudUser user = CloudKit.call(c -> CloudClientManager.getInstance().cloudUser(auth, c::accept));
        CloudAuth2Manager.getInstance().addOrUpdate(user);
        return user;
    }

    private static File phoneFile(String relative, int size) throws Exception {
        File f = PhoneMedia.file(relative, size);
        byte[] content = new byte[size];
        new Random(relative.hashCode()).nextBytes(content);
        Files.write(f.toPath(), content);
        return f;
    }

    private static int rowOf(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Touch.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAdapterPosition(list.getChildAt(i));
            }
        }
        return -1;
    }

    private static void tap(RecyclerView list, String text) {
        CloudKit.await(text, () -> {
            if (!list.isLayoutRequested() && rowOf(list, text) >= 0) {
                return true;
            }
            if (list.getAdapter() != null && list.getAdapter().getItemCount() > 0) {
                list.scrollToPosition(list.getAdapter().getItemCount() - 1);
            }
            return false;
        }, 15000);
        Touch.tapRow(list, rowOf(list, text));
    }

    private static Intent next(Activity from, Class<?> screen) {
        Intent[] found = new Intent[1];
        CloudKit.await(screen.getSimpleName(), () -> {
            Intent i;
            while ((i = Shadows.shadowOf(from).getNextStartedActivity()) != null) {
                if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) {
                    found[0] = i;
                    return true;
                }
            }
            return false;
        }, 15000);
        return found[0];
    }

    /** The upload job the app stored for this file is run, and the file lands in the cloud folder. */
    private static void uploaded(File local, Store store, String folderId) throws Exception {
        String[] work = new String[1];
        CloudKit.await(local.getName(), () -> {
            for (String json : CloudJobs.storedUploads()) {
                if (json.contains(local.getName())) {
                    work[0] = json;
                    return true;
                }
            }
            return false;
        }, 15000);
        CloudJobs.run(CloudUploadJobService.class, "upload_work", work[0]);
        CloudKit.await(local.getName() + " in the cloud", () -> store.child(folderId, local.getName()) != null
                && store.child(folderId, local.getName()).data.length == local.length(), 15000);
        assertArrayEquals(Files.readAllBytes(local.toPath()), store.child(folderId, local.getName()).data);
    }

    /** Picks the account by its address and then the folder by its name, and taps Upload. */
    private static void pickAccountAndFolder(Intent selectCloud, String email, String folder) throws Exception {
        Activity picker = AppStart.launch(SelectCloudActivity.class, selectCloud).get();
        tap(picker.findViewById(R.id.drive_recycler_view), email);
        Intent targetIntent = next(picker, CloudUploadTargetActivity.class);
        assertEquals(selectCloud.getStringExtra("taskId"), targetIntent.getStringExtra("taskId"));
        Activity target = Robolectric.buildActivity(CloudUploadTargetActivity.class, targetIntent).setup().get();
        RecyclerView folders = target.findViewById(R.id.files_list_id);
        tap(folders, folder);
        CloudKit.await("inside " + folder, () -> ((android.widget.TextView) target.findViewById(R.id.path_tv)).getText().toString().contains(folder)
                && !folders.isLayoutRequested() && rowOf(folders, folder) < 0, 15000);
        target.findViewById(R.id.transfer).performClick();
    }

    @Test
    public void uploadFromACloudFolder() throws Exception {
        CloudJobs.database();
        CloudUser user = linked("box", "folder-upload@example.com");
        Store store = CloudKit.standIn("box").store;
        Store.Node album = store.folder(store.rootId, "Album" + System.nanoTime());
        File local = phoneFile("Up/report-" + System.nanoTime() + ".txt", 40_000);

        CloudActivity cloud = Robolectric.buildActivity(CloudActivity.class,
                new Intent().putExtra("cloudUser", FastTransJson.toJson(user))).setup().get();
        RecyclerView list = cloud.findViewById(R.id.files_list_id);
        tap(list, album.name);
        CloudKit.await("inside", () -> ((android.widget.TextView) cloud.findViewById(R.id.path_tv)).getText().toString().contains(album.name), 15000);
        cloud.findViewById(R.id.add_button).performClick();
        ListView menu = findList(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView());
        menu.performItemClick(null, 0, 0);

        Activity kinds = Robolectric.buildActivity(UploadSelectContentActivity.class, next(cloud, UploadSelectContentActivity.class)).setup().get();
        tap(kinds.findViewById(R.id.explore_recyleview), kinds.getString(R.string.explore_file));
        Activity files = Robolectric.buildActivity(TransferFilesActivity.class, next(kinds, TransferFilesActivity.class)).setup().get();
        RecyclerView rows = files.findViewById(R.id.files_list_id);
        tap(rows, "Up");
        tap(rows, local.getName());
        files.findViewById(R.id.transfer).performClick();
        uploaded(local, store, album.id);
    }

    @Test
    public void uploadFromAShareIntoTheApp() throws Exception {
        CloudJobs.database();
        linked("pcloud", "share-upload@example.com");
        Store store = CloudKit.standIn("pcloud").store;
        Store.Node shared = store.folder(store.rootId, "Shared" + System.nanoTime());
        File local = phoneFile("Pictures/sea-" + System.nanoTime() + ".jpg", 30_000);

        Intent share = new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(local));
        ThirdSharingActivity sharing = Robolectric.buildActivity(ThirdSharingActivity.class, share).setup().get();
        sharing.findViewById(R.id.upload).performClick();
        main = AppStart.launch(MainActivity.class, next(sharing, MainActivity.class));
        Intent selectCloud = next(main.get(), SelectCloudActivity.class);
        pickAccountAndFolder(selectCloud, "share-upload@example.com", shared.name);
        uploaded(local, store, shared.id);
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }
}
