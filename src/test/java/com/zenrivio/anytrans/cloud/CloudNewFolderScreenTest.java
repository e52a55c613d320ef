package com.zenrivio.anytrans.cloud;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.text.InputFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.filter.CharFilter;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.view.cloud.CloudActivity;
import com.zenrivio.anytrans.widget.FileInputNameDialog;
import com.zenrivio.standin.cloud.CloudStandIn;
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

/** New folder on the cloud screen (+, New folder, a name, OK), when the cloud makes it and when it refuses. */
@RunWith(RobolectricTestRunner.class)
public class CloudNewFolderScreenTest {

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

    /** Taps +, then New folder, types the name and taps OK; returns the name dialog. */
    private static Dialog newFolder(Activity screen, String name) {
        screen.findViewById(R.id.add_button).performClick();
        PopupWindow menu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        findList(menu.getContentView()).performItemClick(null, 1, 1);
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.rename_edit)).setText(name);
        dialog.findViewById(R.id.ok).performClick();
        return dialog;
    }

    private static boolean listed(RecyclerView list, String name) {
        java.util.List<String> texts = new java.util.ArrayList<>();
        com.zenrivio.anytrans.AppStart.texts(list, texts);
        return texts.contains(name);
    }

    /** The name dialog opens on a folder name with dots, which its filter drops (as the cloud screen's rename gives it). */
    @Test
    public void theNameDialogOpensOnANameWhoseDotsAreFilteredOut() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        FileInputNameDialog.start(screen, new InputFilter[]{CharFilter.newlineCharFilter(), CharFilter.newPointCharFilter()},
                R.string.rename, "1.2.3.4", R.string.rename, text -> true);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("1234", ((EditText) dialog.findViewById(R.id.rename_edit)).getText().toString());
    }

    @Test
    public void newFolderIsMadeAndARefusedOneIsNotShown() throws Exception {
        for (String tag : CloudKit.OAUTH_KINDS) {
            CloudUserAuth auth = CloudKit.signedIn(tag);
            CloudUser user = CloudKit.call(c -> CloudClientManager.getInstance().cloudUser(auth, c::accept));
            CloudStandIn standIn = CloudKit.standIn(tag);
            Store store = standIn.store;
            for (Store.Node n : store.children(store.rootId)) {
                store.delete(n.id);
            }
            store.file(store.rootId, "notes.txt", new byte[12]);
            CloudActivity screen = Robolectric.buildActivity(CloudActivity.class,
                    new Intent().putExtra("cloudUser", FastTransJson.toJson(user))).setup().get();
            RecyclerView list = screen.findViewById(R.id.files_list_id);
            CloudKit.await(tag, () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 1, 15000);

            Dialog made = newFolder(screen, "Plans");
            assertFalse(tag, made.isShowing());
            CloudKit.await(tag + " made", () -> list.getAdapter().getItemCount() == 2 && listed(list, "Plans"), 15000);
            Store.Node plans = store.child(store.rootId, "Plans");
            assertNotNull(tag, plans);
            assertTrue(tag, plans.folder);

            // The cloud now refuses the account's token: the create fails and no folder is shown.
            standIn.oauth.expire(auth.getAccessTokenWithoutRefresh());
            int before = standIn.requests.size();
            Dialog refused = newFolder(screen, "Later");
            assertFalse(tag, refused.isShowing());
            CloudKit.await(tag + " asked", () -> standIn.requests.size() > before, 15000);
            long until = System.currentTimeMillis() + 500;
            CloudKit.await(() -> System.currentTimeMillis() > until, 2000);
            assertNull(tag, store.child(store.rootId, "Later"));
            assertEquals(tag, 2, list.getAdapter().getItemCount());
            assertFalse(tag, listed(list, "Later"));
            screen.finish();
        }
    }
}
