package com.zenrivio.anytrans.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.phone.Touch;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.view.cloud.CloudActivity;
import com.zenrivio.anytrans.view.cloud.CloudMoveTargetActivity;
import com.zenrivio.standin.cloud.CloudStandIn.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;

import misavik.basicmodel.CloudUser;
import misavik.basicmodel.CloudUserAuth;

/** Move on the cloud screen (Select, a file, More, Move, a folder, Move here). */
@RunWith(RobolectricTestRunner.class)
public class CloudMoveScreenTest {

    private static int rowOf(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Touch.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAdapterPosition(list.getChildAt(i));
            }
        }
        return -1;
    }

    private static void tap(RecyclerView list, String text) {
        CloudKit.await(text, () -> !list.isLayoutRequested() && rowOf(list, text) >= 0, 15000);
        Touch.tapRow(list, rowOf(list, text));
    }

    /** Taps the bottom menu's entry with this label (the entries as its adapter gives them). */
    private static void menu(Activity screen, String label) {
        android.widget.GridView grid = screen.findViewById(R.id.include_bottomgroup_selected).findViewById(R.id.grid_view);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            android.view.View item = grid.getAdapter().getView(i, null, grid);
            if (Touch.texts(item).equals(label)) {
                grid.performItemClick(item, i, i);
                return;
            }
        }
        throw new AssertionError("no " + label);
    }

    /** Moves m.txt into Target through the screens; returns the moving dialog the cloud screen showed. */
    private static Dialog moveOnScreen(String tag, Store store, Store.Node target) throws Exception {
        CloudUserAuth auth = CloudKit.signedIn(tag);
        CloudUser user = CloudKit.call(c -> CloudClientManager.getInstance().cloudUser(auth, c::accept));
        CloudActivity cloud = Robolectric.buildActivity(CloudActivity.class,
                new Intent().putExtra("cloudUser", FastTransJson.toJson(user))).setup().get();
        RecyclerView list = cloud.findViewById(R.id.files_list_id);
        CloudKit.await(tag, () -> rowOf(list, "m.txt") >= 0 && rowOf(list, target.name) >= 0, 15000);
        cloud.findViewById(R.id.sort).performClick();
        ListView sort = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.list_view);
        Touch.layout(sort.getRootView());
        for (int i = 0; i < sort.getChildCount(); i++) {
            if (Touch.texts(sort.getChildAt(i)).equals(cloud.getString(R.string.select))) {
                sort.performItemClick(sort.getChildAt(i), i, i);
            }
        }
        tap(list, "m.txt");
        menu(cloud, cloud.getString(R.string.more));
        menu(cloud, cloud.getString(R.string.move));
        Intent pick = Shadows.shadowOf(cloud).getNextStartedActivity();
        assertEquals(CloudMoveTargetActivity.class.getName(), pick.getComponent().getClassName());
        Activity picker = Robolectric.buildActivity(CloudMoveTargetActivity.class, pick).setup().get();
        RecyclerView folders = picker.findViewById(R.id.files_list_id);
        tap(folders, target.name);
        CloudKit.await("inside", () -> ((android.widget.TextView) picker.findViewById(R.id.path_tv)).getText().toString().contains(target.name)
                && !folders.isLayoutRequested() && rowOf(folders, target.name) < 0, 15000);
        picker.findViewById(R.id.move_file).performClick();
        Dialog moving = ShadowDialog.getLatestDialog();
        assertNotNull(moving);
        return moving;
    }

    @Test
    public void fileIsMovedAndTheScreenIsFreedWhereTheCloudCannotMove() throws Exception {
        Store store = CloudKit.standIn("onedrive").store;
        for (Store.Node n : store.children(store.rootId)) {
            store.delete(n.id);
        }
        Store.Node target = store.folder(store.rootId, "Target" + System.nanoTime());
        Store.Node file = store.file(store.rootId, "m.txt", "move me".getBytes());
        Dialog moving = moveOnScreen("onedrive", store, target);
        CloudKit.await("moved", () -> target.id.equals(file.parent) && !moving.isShowing(), 15000);

        // iCloud Drive has no move: the moving dialog goes away and the file stays.
        Store icloud = CloudKit.standIn("iclouddrive").store;
        for (Store.Node n : icloud.children(icloud.rootId)) {
            icloud.delete(n.id);
        }
        Store.Node there = icloud.folder(icloud.rootId, "Target" + System.nanoTime());
        Store.Node stays = icloud.file(icloud.rootId, "m.txt", "stay".getBytes());
        Dialog waiting = moveOnScreen("iclouddrive", icloud, there);
        CloudKit.await("dismissed", () -> !waiting.isShowing(), 15000);
        assertEquals(icloud.rootId, stays.parent);
        assertFalse(waiting.isShowing());
    }
}
