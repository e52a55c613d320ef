package com.zenrivio.anytrans.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayout;
import com.omadahealth.github.swipyrefreshlayout.library.SwipyRefreshLayoutDirection;
import com.zenrivio.anytrans.AppStart;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.phone.Touch;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.view.cloud.CloudActivity;
import com.zenrivio.anytrans.view.cloud.CloudAddActivity;
import com.zenrivio.anytrans.view.cloud.CloudFragment;
import com.zenrivio.standin.cloud.CloudStandIn.Store;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.lang.reflect.Field;

import misavik.basicmodel.CloudUser;
import misavik.basicmodel.CloudUserAuth;

/** The cloud screens as a user sees them, against the stand-ins; each draws a PNG into target/. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CloudScreensTest {

    private static CloudUser linked(String tag, String email) {
        CloudKit.standIn(tag).email = email;
        CloudUserAuth auth = CloudKit.signedIn(tag);
        CloudUser user = CloudKit.call(c -> CloudClientManager.getInstance().cloudUser(auth, c::accept));
        CloudAuth2Manager.getInstance().addOrUpdate(user);
        return user;
    }

    private static void png(Activity activity, String name) throws Exception {
        View root = activity.getWindow().getDecorView();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        root.measure(View.MeasureSpec.makeMeasureSpec(root.getWidth(), View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(root.getHeight(), View.MeasureSpec.EXACTLY));
        root.layout(0, 0, root.getWidth(), root.getHeight());
        AppStart.save(root, new File("target/screen-" + name + ".png"));
    }

    @Test
    public void browseACloudFolderPageByPageOnTheCloudScreen() throws Exception {
        CloudUser user = linked("googledrive", "browser@example.com");
        Store store = CloudKit.standIn("googledrive").store;
        for (Store.Node n : store.children(store.rootId)) {
            store.delete(n.id);
        }
        store.folder(store.rootId, "Holidays");
        for (int i = 0; i < 130; i++) {
            store.file(store.rootId, String.format("IMG_%03d.jpg", i), new byte[1000 + i]);
        }
        Activity screen = Robolectric.buildActivity(CloudActivity.class,
                new Intent().putExtra("cloudUser", FastTransJson.toJson(user))).setup().get();
        RecyclerView list = screen.findViewById(R.id.files_list_id);
        CloudKit.await(() -> list.getAdapter().getItemCount() == 100, 10000);
        png(screen, "CloudActivity");

        SwipyRefreshLayout refresh = screen.findViewById(R.id.refresh);
        Field listener = SwipyRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipyRefreshLayout.OnRefreshListener) listener.get(refresh)).onRefresh(SwipyRefreshLayoutDirection.BOTTOM);
        CloudKit.await(() -> list.getAdapter().getItemCount() == 131, 10000);
    }

    /** Taps the account's arrow, Delete in its menu and Delete in the confirmation. */
    private static void removeOnTab(RecyclerView list, String email) {
        int index = -1;
        for (int i = 0; i < CloudAuth2Manager.getInstance().getUsers().size(); i++) {
            if (CloudAuth2Manager.getInstance().getUsers().get(i).getCloudUserInfo().getUserAccount().equals(email)) {
                index = i;
            }
        }
        int row = index;
        CloudKit.await(email, () -> !list.isLayoutRequested() && list.findViewHolderForAdapterPosition(row) != null, 5000);
        list.findViewHolderForAdapterPosition(row).itemView.findViewById(R.id.arrow).performClick();
        PopupWindow menu = shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        findList(menu.getContentView()).performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
    }

    private static int accounts(String email) {
        int n = 0;
        for (CloudUser u : CloudAuth2Manager.getInstance().getUsers()) {
            n += email.equals(u.getCloudUserInfo().getUserAccount()) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void listAccountsAndRemoveOneFromTheCloudTab() throws Exception {
        linked("dropbox", "keep@example.com");
        linked("pcloud", "gone@example.com");
        linked("iclouddrive", "apple@example.com");
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        CloudFragment tab = new CloudFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, tab).commitNow();
        RecyclerView list = tab.getView().findViewById(R.id.cloud_list);
        int before = CloudAuth2Manager.getInstance().getUsers().size();
        assertEquals(before, list.getAdapter().getItemCount());
        png(host, "CloudFragment");

        removeOnTab(list, "gone@example.com");
        CloudKit.await(() -> list.getAdapter().getItemCount() == before - 1, 5000);
        assertEquals(0, accounts("gone@example.com"));
        assertEquals(1, accounts("apple@example.com"));
        // The iCloud account, kept only while the app runs, is removed the same way.
        removeOnTab(list, "apple@example.com");
        CloudKit.await(() -> list.getAdapter().getItemCount() == before - 2, 5000);
        assertEquals(0, accounts("apple@example.com"));
        // An account added later does not bring the removed ones back.
        linked("box", "later@example.com");
        assertEquals(0, accounts("gone@example.com"));
        assertEquals(before - 1, CloudAuth2Manager.getInstance().getUsers().size());
    }

    private static ListView findList(View v) {
        if (v instanceof ListView) {
            return (ListView) v;
        }
        if (v instanceof android.view.ViewGroup) {
            for (int i = 0; i < ((android.view.ViewGroup) v).getChildCount(); i++) {
                ListView l = findList(((android.view.ViewGroup) v).getChildAt(i));
                if (l != null) {
                    return l;
                }
            }
        }
        return null;
    }

    @Test
    public void folderPickersListTheCloudsFolders() throws Exception {
        CloudUser user = linked("onedrive", "picker@example.com");
        Store store = CloudKit.standIn("onedrive").store;
        store.folder(store.rootId, "Camera Roll");
        store.folder(store.rootId, "Documents");
        store.file(store.rootId, "notes.txt", new byte[5]);
        for (Class<? extends Activity> picker : java.util.Arrays.asList(
                com.zenrivio.anytrans.view.cloud.CloudUploadTargetActivity.class,
                com.zenrivio.anytrans.view.cloud.CloudMoveTargetActivity.class)) {
            Activity screen = Robolectric.buildActivity(picker, new Intent().putExtra("cloudUser", FastTransJson.toJson(user))
                    .putExtra("taskId", "t1").putExtra("targetId", "")).setup().get();
            java.util.List<String> texts = new java.util.ArrayList<>();
            CloudKit.await(picker.getSimpleName(), () -> {
                texts.clear();
                AppStart.texts(screen.getWindow().getDecorView(), texts);
                return texts.contains("Camera Roll") && texts.contains("Documents");
            }, 10000);
            png(screen, picker.getSimpleName());
        }
    }

    /** The add screen shows the six kinds by name; the tapped one goes back to the Cloud tab as its tag. */
    @Test
    public void theAddScreenShowsTheKindsAndReturnsTheTappedOne() throws Exception {
        Activity add = Robolectric.buildActivity(CloudAddActivity.class).setup().get();
        png(add, "CloudAddActivity");
        RecyclerView kinds = add.findViewById(R.id.cloud_list);
        String shown = Touch.texts(kinds);
        for (String name : new String[]{add.getString(R.string.google_drive), add.getString(R.string.one_drive),
                add.getString(R.string.dropbox), "iCloud", "Pcloud", "Box"}) {
            assertTrue(shown, shown.contains(name));
        }
        Touch.tapRow(kinds, 2);
        assertTrue(add.isFinishing());
        assertEquals("dropbox", shadowOf(add).getResultIntent().getStringExtra("cloudTag"));
    }
}
