package com.zenrivio.anytrans.view.explore;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.cloud.CloudAuth2Manager;
import com.zenrivio.anytrans.cloud.CloudClientManager;
import com.zenrivio.anytrans.cloud.CloudJobs;
import com.zenrivio.anytrans.cloud.CloudKit;
import com.zenrivio.anytrans.daemonservice.CloudUploadJobService;
import com.zenrivio.anytrans.phone.PhoneMedia;
import com.zenrivio.anytrans.phone.Touch;
import com.zenrivio.anytrans.view.cloud.CloudUploadTargetActivity;
import com.zenrivio.anytrans.view.cloud.SelectCloudActivity;
import com.zenrivio.anytrans.view.connect.OnlineDevicesActivity;
import com.zenrivio.anytrans.view.transfer.SelectFilesManager;
import com.zenrivio.anytrans.view.transfer.TransferSelectData;
import com.zenrivio.standin.cloud.CloudStandIn.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.Collections;

import misavik.basicmodel.CloudUser;
import misavik.basicmodel.CloudUserAuth;

@RunWith(RobolectricTestRunner.class)
public class PhotoSendUploadTest {

    private static View photo(RecyclerView list, int position) {
        return list.getLayoutManager().findViewByPosition(position).findViewById(R.id.recylerview_image_item_id);
    }

    /** J4: after a delete, a selected photo is sent to the device picker; another is uploaded to a linked cloud's top folder. */
    @Test
    public void photosOfAnAlbumAreSentAndUploaded() throws Exception {
        PhoneMedia media = PhoneMedia.install();
        media.add(PhoneMedia.IMAGE, "DCIM/Camera/a.jpg", 1500, "image/jpeg", 100, null);
        media.add(PhoneMedia.IMAGE, "DCIM/Camera/b.jpg", 2500, "image/jpeg", 200, null);
        File a = PhoneMedia.file("DCIM/Camera/a.jpg", 1500);
        File b = new File(a.getParentFile(), "b.jpg");
        media.add(PhoneMedia.IMAGE, "DCIM/Camera/c.jpg", 500, "image/jpeg", 50, null);
        File gone = PhoneMedia.file("DCIM/Camera/c.jpg", 500);
        CloudJobs.database();
        CloudKit.standIn("dropbox").email = "album@example.com";
        CloudUserAuth auth = CloudKit.signedIn("dropbox");
        CloudUser user = CloudKit.call(c -> CloudClientManager.getInstance().cloudUser(auth, c::accept));
        CloudAuth2Manager.getInstance().addOrUpdate(user);

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PhotoAlbumDetailActivity.class)
                .putExtra("albumId", String.valueOf(a.getParentFile().getAbsolutePath().hashCode()))
                .putExtra("albumName", "Camera");
        Activity screen = Robolectric.buildActivity(PhotoAlbumDetailActivity.class, intent).setup().get();
        ShadowActivity shadow = Shadows.shadowOf(screen);
        RecyclerView list = screen.findViewById(R.id.photo_list_id);
        View menu = screen.findViewById(R.id.include_bottomgroup_selected);
        PhoneMedia.waitFor(() -> list.getAdapter().getItemCount() == 4 && list.getChildCount() == 4);

        // delete c (a day header, then b, a and c), then send b
        photo(list, 3).performLongClick();
        PhoneMedia.waitFor(() -> menu.getVisibility() == View.VISIBLE);
        Touch.menu(menu, "Delete");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        PhoneMedia.waitFor(() -> !gone.exists() && list.getAdapter().getItemCount() == 3);
        photo(list, 1).performClick();
        PhoneMedia.waitFor(() -> menu.getVisibility() == View.VISIBLE);
        Touch.menu(menu, "Send");
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(OnlineDevicesActivity.class.getName(), pick.getComponent().getClassName());
        java.lang.reflect.Field tasks = SelectFilesManager.class.getDeclaredField("transferTasks");
        tasks.setAccessible(true);
        TransferSelectData sent = (TransferSelectData) ((java.util.Map<?, ?>) tasks.get(SelectFilesManager.getInstance()))
                .get(pick.getStringExtra("groupId"));
        assertEquals("image", sent.getFileType());
        assertEquals(Collections.singletonList(b.getAbsolutePath()), sent.getTransferList());
        PhoneMedia.waitFor(() -> menu.getVisibility() == View.GONE);

        // upload a: pick the cloud, then its top folder
        PhoneMedia.waitFor(() -> list.getLayoutManager().findViewByPosition(2) != null);
        photo(list, 2).performClick();
        PhoneMedia.waitFor(() -> menu.getVisibility() == View.VISIBLE);
        Touch.menu(menu, "Upload");
        Intent chooseCloud = shadow.getNextStartedActivity();
        assertEquals(SelectCloudActivity.class.getName(), chooseCloud.getComponent().getClassName());
        assertEquals(1500, chooseCloud.getLongExtra("select_file_size", 0));
        Activity clouds = com.zenrivio.anytrans.AppStart.launch(SelectCloudActivity.class, chooseCloud).get();
        RecyclerView drives = clouds.findViewById(R.id.drive_recycler_view);
        PhoneMedia.waitFor(() -> !drives.isLayoutRequested() && Touch.texts(drives).contains("album@example.com"));
        int row = -1;
        for (int i = 0; i < drives.getChildCount(); i++) {
            if (Touch.texts(drives.getChildAt(i)).contains("album@example.com")) {
                row = drives.getChildAdapterPosition(drives.getChildAt(i));
            }
        }
        Touch.tapRow(drives, row);
        ShadowActivity cloudShadow = Shadows.shadowOf(clouds);
        PhoneMedia.waitFor(() -> cloudShadow.peekNextStartedActivity() != null);
        Intent chooseFolder = cloudShadow.getNextStartedActivity();
        assertEquals(CloudUploadTargetActivity.class.getName(), chooseFolder.getComponent().getClassName());
        Activity folders = Robolectric.buildActivity(CloudUploadTargetActivity.class, chooseFolder).setup().get();
        folders.findViewById(R.id.transfer).performClick();

        String[] work = new String[1];
        PhoneMedia.waitFor(() -> {
            for (String json : CloudJobs.storedUploads()) {
                if (json.contains(a.getName())) {
                    work[0] = json;
                    return true;
                }
            }
            return false;
        });
        CloudJobs.run(CloudUploadJobService.class, "upload_work", work[0]);
        Store store = CloudKit.standIn("dropbox").store;
        PhoneMedia.waitFor(() -> store.child(store.rootId, "a.jpg") != null
                && store.child(store.rootId, "a.jpg").data.length == 1500);
        assertArrayEquals(Files.readAllBytes(a.toPath()), store.child(store.rootId, "a.jpg").data);
        assertEquals(null, store.child(store.rootId, "b.jpg"));
    }
}
