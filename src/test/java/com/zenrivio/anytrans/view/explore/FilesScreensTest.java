package com.zenrivio.anytrans.view.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.phone.PhoneMedia;
import com.zenrivio.anytrans.phone.Touch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FilesScreensTest {

    private static String rows(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append('[').append(Touch.texts(list.getChildAt(i))).append(']');
        }
        return out.toString();
    }

    private static int rowOf(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Touch.texts(list.getChildAt(i)).startsWith(text)) {
                return list.getChildAdapterPosition(list.getChildAt(i));
            }
        }
        return -1;
    }

    private static void tap(RecyclerView list, String text) throws InterruptedException {
        PhoneMedia.waitFor(() -> !list.isLayoutRequested() && rowOf(list, text) >= 0);
        Touch.tapRow(list, rowOf(list, text));
    }

    private static void popupEntry(String label) {
        ListView menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.list_view);
        Touch.layout(menu.getRootView());
        for (int i = 0; i < menu.getChildCount(); i++) {
            if (Touch.texts(menu.getChildAt(i)).equals(label)) {
                menu.performItemClick(menu.getChildAt(i), i, i);
                return;
            }
        }
        throw new AssertionError(label + " not in " + Touch.texts(menu));
    }

    /** J13: browse into a folder, make a new folder, rename, delete, and move a file into another folder. */
    @Test
    public void foldersAreBrowsedCreatedAndFilesRenamedDeletedAndMoved() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        PhoneMedia.file("Docs/notes.txt", 10);
        PhoneMedia.file("Docs/old.txt", 20);
        PhoneMedia.file("Docs/plan.txt", 30);
        new File(root, "Backup").mkdirs();

        Activity files = Robolectric.buildActivity(FilesActivity.class).setup().get();
        RecyclerView list = files.findViewById(R.id.files_list_id);
        PhoneMedia.waitFor(() -> rows(list).contains("Docs") && rows(list).contains("Backup"));

        tap(list, "Docs");
        PhoneMedia.waitFor(() -> rows(list).contains("notes.txt") && rows(list).contains("plan.txt"));
        assertFalse(rows(list), rows(list).contains("Backup"));

        // new folder
        files.findViewById(R.id.add_button).performClick();
        popupEntry(files.getString(R.string.new_folder));
        android.app.Dialog name = ShadowDialog.getLatestDialog();
        ((EditText) name.findViewById(R.id.rename_edit)).setText("Drafts");
        name.findViewById(R.id.ok).performClick();
        PhoneMedia.waitFor(() -> new File(root, "Docs/Drafts").isDirectory() && rows(list).contains("Drafts"));

        // rename notes.txt to memo.txt (in the file list the whole name is edited)
        files.findViewById(R.id.sort).performClick();
        popupEntry(files.getString(R.string.select));
        PhoneMedia.waitFor(() -> list.getChildCount() == 4);
        tap(list, "notes.txt");
        Touch.menu(files.findViewById(R.id.include_bottomgroup_selected), "More");
        Touch.menu(files.findViewById(R.id.include_bottomgroup_selected), "Rename");
        android.app.Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.rename_edit)).setText("memo.txt");
        rename.findViewById(R.id.ok).performClick();
        PhoneMedia.waitFor(() -> new File(root, "Docs/memo.txt").exists() && rows(list).contains("memo.txt"));
        assertFalse(new File(root, "Docs/notes.txt").exists());

        // delete old.txt
        if (files.findViewById(R.id.include_bottomgroup_selected).getVisibility() != View.VISIBLE) {
            files.findViewById(R.id.sort).performClick();
            popupEntry(files.getString(R.string.select));
        }
        tap(list, "old.txt");
        Touch.menu(files.findViewById(R.id.include_bottomgroup_selected), "Delete");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        PhoneMedia.waitFor(() -> !new File(root, "Docs/old.txt").exists() && !rows(list).contains("old.txt"));

        // move plan.txt into /Backup: pick the target folder on the move screen
        files.findViewById(R.id.sort).performClick();
        popupEntry(files.getString(R.string.select));
        tap(list, "plan.txt");
        Touch.menu(files.findViewById(R.id.include_bottomgroup_selected), "More");
        Touch.menu(files.findViewById(R.id.include_bottomgroup_selected), "Move");
        Intent pick = Shadows.shadowOf(files).getNextStartedActivity();
        assertEquals(FileMoveTargetActivity.class.getName(), pick.getComponent().getClassName());
        assertEquals(new File(root, "Docs").getAbsolutePath(), pick.getStringExtra("targetId"));
        Activity target = Robolectric.buildActivity(FileMoveTargetActivity.class, pick).setup().get();
        RecyclerView folders = target.findViewById(R.id.files_list_id);
        tap(folders, "Backup");
        PhoneMedia.waitFor(() -> ((android.widget.TextView) target.findViewById(R.id.move_file)).getText().toString().contains("Backup"));
        target.findViewById(R.id.move_file).performClick();
        assertTrue(target.isFinishing());
        PhoneMedia.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
                && ShadowDialog.getLatestDialog().findViewById(R.id.confirm) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        PhoneMedia.waitFor(() -> new File(root, "Backup/plan.txt").exists());
        assertFalse(new File(root, "Docs/plan.txt").exists());
    }

    /** J13: the storage switch opens the SD card's files and goes back; sort by size puts the biggest file first. */
    @Test
    public void theSdCardIsBrowsedAndFilesSortedBySize() throws Exception {
        File root = Environment.getExternalStorageDirectory();
        PhoneMedia.file("Phone/inside.txt", 10);
        File card = new File(RuntimeEnvironment.getApplication().getFilesDir().getParentFile(), "storage/1A2B-3C4D");
        new File(card, "Trips").mkdirs();
        for (String[] f : new String[][]{{"a-small.txt", "100"}, {"b-big.txt", "900"}, {"c-mid.txt", "500"}}) {
            try (java.io.FileOutputStream out = new java.io.FileOutputStream(new File(card, f[0]))) {
                out.write(new byte[Integer.parseInt(f[1])]);
            }
        }
        android.os.storage.StorageManager storage = RuntimeEnvironment.getApplication().getSystemService(android.os.storage.StorageManager.class);
        Shadows.shadowOf(storage).resetStorageVolumeList();
        Shadows.shadowOf(storage).addStorageVolume(new org.robolectric.shadows.StorageVolumeBuilder("primary", root,
                "Internal shared storage", android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsPrimary(true).build());
        Shadows.shadowOf(storage).addStorageVolume(new org.robolectric.shadows.StorageVolumeBuilder("1A2B-3C4D", card,
                "SD card", android.os.Process.myUserHandle(), Environment.MEDIA_MOUNTED).setIsRemovable(true).build());

        Activity files = Robolectric.buildActivity(FilesActivity.class).setup().get();
        RecyclerView list = files.findViewById(R.id.files_list_id);
        PhoneMedia.waitFor(() -> rows(list).contains("Phone"));
        View storages = files.findViewById(R.id.check_model);
        assertEquals(View.VISIBLE, storages.getVisibility());

        storages.performClick();
        popupEntry(files.getString(R.string.file_sdk_storage));
        PhoneMedia.waitFor(() -> rows(list).contains("Trips") && rows(list).contains("b-big.txt"));
        assertFalse(rows(list), rows(list).contains("Phone"));
        // on the card no folder can be made
        assertEquals(View.GONE, files.findViewById(R.id.add_button).getVisibility());

        // sort by size: the folder stays first, then the files from the biggest
        files.findViewById(R.id.sort).performClick();
        popupEntry(files.getString(R.string.file_sort_by_size));
        PhoneMedia.waitFor(() -> !list.isLayoutRequested());
        String sorted = rows(list);
        assertTrue(sorted, sorted.startsWith("[Trips"));
        assertTrue(sorted, sorted.indexOf("b-big.txt") < sorted.indexOf("c-mid.txt")
                && sorted.indexOf("c-mid.txt") < sorted.indexOf("a-small.txt"));
        // a second tap turns the order round
        files.findViewById(R.id.sort).performClick();
        popupEntry(files.getString(R.string.file_sort_by_size));
        PhoneMedia.waitFor(() -> !list.isLayoutRequested());
        String reversed = rows(list);
        assertTrue(reversed, reversed.indexOf("a-small.txt") < reversed.indexOf("c-mid.txt")
                && reversed.indexOf("c-mid.txt") < reversed.indexOf("b-big.txt"));

        // back to the phone's storage
        storages.performClick();
        popupEntry(files.getString(R.string.file_internal_storage));
        PhoneMedia.waitFor(() -> rows(list).contains("Phone") && !rows(list).contains("Trips"));
        assertEquals(View.VISIBLE, files.findViewById(R.id.add_button).getVisibility());
    }

    /** J13: a photo tapped in a folder opens the viewer at that photo, counted among the folder's photos alone. */
    @Test
    public void aTappedPhotoOpensTheViewerAmongTheFolderPhotos() throws Exception {
        PhoneMedia.file("Trip/a.jpg", 10);
        PhoneMedia.file("Trip/b.txt", 10);
        PhoneMedia.file("Trip/c.png", 10);
        Activity files = Robolectric.buildActivity(FilesActivity.class).setup().get();
        RecyclerView list = files.findViewById(R.id.files_list_id);
        tap(list, "Trip");
        tap(list, "c.png");
        PhoneMedia.waitFor(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        View viewer = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        PhoneMedia.waitFor(() -> Touch.texts(viewer).contains("c.png") && Touch.texts(viewer).contains("2/2"));
        assertEquals(null, Shadows.shadowOf(files).getNextStartedActivity());
    }

    private static java.util.List<String> sentFiles(Intent pick) throws Exception {
        assertEquals(com.zenrivio.anytrans.view.connect.OnlineDevicesActivity.class.getName(), pick.getComponent().getClassName());
        java.lang.reflect.Field tasks = com.zenrivio.anytrans.view.transfer.SelectFilesManager.class.getDeclaredField("transferTasks");
        tasks.setAccessible(true);
        return ((com.zenrivio.anytrans.view.transfer.TransferSelectData) ((java.util.Map<?, ?>) tasks
                .get(com.zenrivio.anytrans.view.transfer.SelectFilesManager.getInstance())).get(pick.getStringExtra("groupId")))
                .getTransferList();
    }

    private static void sendAll(Activity files) throws InterruptedException {
        View menu = files.findViewById(R.id.include_bottomgroup_selected);
        if (menu.getVisibility() != View.VISIBLE) {
            files.findViewById(R.id.sort).performClick();
            popupEntry(files.getString(R.string.select));
        }
        files.findViewById(R.id.select_all).performClick();
        Touch.menu(menu, "Send");
    }

    /** The share-to-unlock limit: over 1000 files the dialog sends the first 1000, or all once the app was shared. */
    @Test
    public void overAThousandFilesSendAThousandUntilTheAppIsShared() throws Exception {
        for (int i = 0; i < 1001; i++) {
            PhoneMedia.file("Many/f" + i + ".txt", 1);
        }
        Activity files = Robolectric.buildActivity(FilesActivity.class).setup().get();
        org.robolectric.shadows.ShadowActivity shadow = Shadows.shadowOf(files);
        RecyclerView list = files.findViewById(R.id.files_list_id);
        tap(list, "Many");
        PhoneMedia.waitFor(() -> list.getAdapter().getItemCount() == 1001 && !list.isLayoutRequested());

        sendAll(files);
        ShadowDialog.getLatestDialog().findViewById(R.id.transfer_only_1000).performClick();
        java.util.List<String> sent = sentFiles(shadow.getNextStartedActivity());
        assertEquals(1000, sent.size());
        assertTrue(sent.get(0).startsWith(new File(Environment.getExternalStorageDirectory(), "Many").getAbsolutePath()));

        sendAll(files);
        ShadowDialog.getLatestDialog().findViewById(R.id.share_now).performClick();
        org.robolectric.shadows.ShadowActivity.IntentForResult shareApp = shadow.getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_SEND, ((Intent) shareApp.intent.getParcelableExtra(Intent.EXTRA_INTENT)).getAction());
        assertEquals(shareApp.intent, shadow.getNextStartedActivity());
        assertEquals(null, shadow.peekNextStartedActivity());
        shadow.receiveResult(shareApp.intent, Activity.RESULT_OK, null);
        assertEquals(1001, sentFiles(shadow.getNextStartedActivity()).size());

        // unlocked: the next send goes through without the dialog
        android.app.Dialog limit = ShadowDialog.getLatestDialog();
        sendAll(files);
        assertEquals(limit, ShadowDialog.getLatestDialog());
        assertEquals(1001, sentFiles(shadow.getNextStartedActivity()).size());
    }
}
