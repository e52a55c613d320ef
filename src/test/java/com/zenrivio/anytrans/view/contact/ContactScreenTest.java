package com.zenrivio.anytrans.view.contact;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.view.View;
import android.widget.ListView;

import com.zenrivio.anytrans.AppStart;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.model.TableProvider;
import com.zenrivio.anytrans.phone.PhoneMedia;
import com.zenrivio.anytrans.phone.Touch;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class ContactScreenTest {

    private static void contact(int id, int rawId, String name, String phone) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts._ID, id);
        values.put(ContactsContract.Contacts.DISPLAY_NAME, name);
        values.put(ContactsContract.Contacts.NAME_RAW_CONTACT_ID, rawId);
        values.put(ContactsContract.Contacts.LOOKUP_KEY, "lookup" + id);
        insert(ContactsContract.Contacts.CONTENT_URI, values);
        values = new ContentValues();
        values.put(ContactsContract.RawContacts._ID, rawId);
        values.put(ContactsContract.RawContacts.CONTACT_ID, id);
        insert(ContactsContract.RawContacts.CONTENT_URI, values);
        for (String[] row : new String[][]{{ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, name},
                {ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, phone}}) {
            values = new ContentValues();
            values.put(ContactsContract.Data.CONTACT_ID, id);
            values.put(ContactsContract.Data.RAW_CONTACT_ID, rawId);
            values.put(ContactsContract.Data.MIMETYPE, row[0]);
            values.put(ContactsContract.Data.DATA1, row[1]);
            values.put(ContactsContract.Data.DATA2, 2);
            insert(ContactsContract.Data.CONTENT_URI, values);
        }
    }

    private static void insert(Uri uri, ContentValues values) {
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
    }

    private static String rows(ListView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append('[').append(Touch.texts(list.getChildAt(i))).append(']');
        }
        return out.toString();
    }

    private static View rowAtTop(ListView list) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getBottom() > 0) {
                return list.getChildAt(i);
            }
        }
        return list;
    }

    private static View row(ListView list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Touch.texts(list.getChildAt(i)).contains(name)) {
                return list.getChildAt(i).findViewById(R.id.item);
            }
        }
        throw new AssertionError(name + " not in " + rows(list));
    }

    /** J17: contacts listed by name; open one, share and upload one as a VCF, send one, delete one. */
    @Test
    public void contactsAreListedOpenedSharedSentAndDeleted() throws Exception {
        TableProvider contacts = TableProvider.contacts();
        contact(1, 11, "Zoe Hart", "5550001");
        contact(2, 12, "Ann Lee", "5550002");
        contact(3, 13, "Bob Ray", "5550003");

        Activity screen = AppStart.launch(ContactActivity.class, new Intent(RuntimeEnvironment.getApplication(), ContactActivity.class)).get();
        ShadowActivity shadow = Shadows.shadowOf(screen);
        ListView list = screen.findViewById(R.id.list_view);
        PhoneMedia.waitFor(() -> list.getChildCount() == 3);
        String shown = rows(list);
        assertTrue(shown, shown.indexOf("Ann Lee") < shown.indexOf("Bob Ray") && shown.indexOf("Bob Ray") < shown.indexOf("Zoe Hart"));
        assertTrue(shown, shown.contains("5550003"));

        // a tap opens the contact in the phone's contacts app
        row(list, "Bob Ray").performClick();
        Intent open = shadow.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, "3"), open.getData());

        // share: a long press selects Ann, Share exports her as a VCF
        row(list, "Ann Lee").performLongClick();
        View menu = screen.findViewById(R.id.include_bottomgroup_selected);
        PhoneMedia.waitFor(() -> menu.getVisibility() == View.VISIBLE);
        Touch.menu(menu, "Share");
        PhoneMedia.waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent share = shadow.getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        Uri vcf = share.getParcelableExtra(Intent.EXTRA_STREAM);
        String card;
        try (InputStream in = screen.getContentResolver().openInputStream(vcf)) {
            card = new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
        assertTrue(card, card.contains("FN:Ann Lee") && card.contains("5550002") && !card.contains("Bob"));

        // upload: Ann's VCF goes to the cloud picker
        PhoneMedia.waitFor(() -> menu.getVisibility() == View.GONE);
        row(list, "Ann Lee").performClick();
        PhoneMedia.waitFor(() -> menu.getVisibility() == View.VISIBLE);
        Touch.menu(menu, "Upload");
        PhoneMedia.waitFor(() -> shadow.peekNextStartedActivity() != null);
        Intent upload = shadow.getNextStartedActivity();
        assertEquals(com.zenrivio.anytrans.view.cloud.SelectCloudActivity.class.getName(), upload.getComponent().getClassName());
        java.util.List<String> vcfs = com.zenrivio.anytrans.cloud.CloudUploadTaskChache.getInstance().tasks
                .get(upload.getStringExtra("taskId")).get("file");
        assertEquals(1, vcfs.size());
        assertEquals(new File(vcfs.get(0)).length(), upload.getLongExtra("select_file_size", 0));
        assertTrue(new String(java.nio.file.Files.readAllBytes(new File(vcfs.get(0)).toPath()), StandardCharsets.UTF_8).contains("FN:Ann Lee"));

        // send: Zoe goes to the device picker as one JSON list of contacts
        PhoneMedia.waitFor(() -> menu.getVisibility() == View.GONE);
        row(list, "Zoe Hart").performClick();
        PhoneMedia.waitFor(() -> menu.getVisibility() == View.VISIBLE);
        Touch.menu(menu, "Send");
        Intent pick = shadow.getNextStartedActivity();
        assertEquals(com.zenrivio.anytrans.view.connect.OnlineDevicesActivity.class.getName(), pick.getComponent().getClassName());
        java.lang.reflect.Field tasks = com.zenrivio.anytrans.view.transfer.SelectFilesManager.class.getDeclaredField("transferTasks");
        tasks.setAccessible(true);
        com.zenrivio.anytrans.view.transfer.TransferSelectData sent = (com.zenrivio.anytrans.view.transfer.TransferSelectData)
                ((java.util.Map<?, ?>) tasks.get(com.zenrivio.anytrans.view.transfer.SelectFilesManager.getInstance()))
                        .get(pick.getStringExtra("groupId"));
        assertEquals("contact", sent.getFileType());
        java.util.List<com.zenrivio.anytrans.bean.ContactBean> beans = com.zenrivio.anytrans.util.FastTransJson
                .fromToListJson(sent.getTransferList().get(0), com.zenrivio.anytrans.bean.ContactBean.class);
        assertEquals(1, beans.size());
        assertEquals("Zoe Hart", beans.get(0).getDisplayname().getValue());

        // delete Bob (contact 3, raw contact 13): his raw contact goes, the list keeps the others
        PhoneMedia.waitFor(() -> menu.getVisibility() == View.GONE);
        row(list, "Bob Ray").performClick();
        PhoneMedia.waitFor(() -> menu.getVisibility() == View.VISIBLE);
        Touch.menu(menu, "Delete");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        PhoneMedia.waitFor(() -> !rows(list).contains("Bob Ray") && list.getChildCount() == 2);
        assertEquals(0, contacts.count("raw_contacts", "_id=13"));
        assertEquals(2, contacts.count("raw_contacts", null));
        // his data rows go with his raw contact; the others' rows stay
        assertEquals(0, contacts.count("data", "raw_contact_id=13"));
        assertEquals(4, contacts.count("data", null));
    }

    /** J17: a finger dragged down the alphabet index to T shows T and brings the first T contact to the top of the list. */
    @Test
    public void theAlphabetIndexJumpsToTheTouchedLetter() throws Exception {
        TableProvider.contacts();
        for (char c = 'A'; c <= 'Z'; c++) {
            contact(c, 100 + c, c + "ara " + c, "555" + (int) c);
        }
        Activity screen = Robolectric.buildActivity(ContactActivity.class).setup().get();
        ListView list = screen.findViewById(R.id.list_view);
        PhoneMedia.waitFor(() -> list.getCount() == 26 && list.getChildCount() > 0);
        assertEquals(0, list.getFirstVisiblePosition());

        com.zenrivio.anytrans.widget.ContactAlphabeticIndexView index = screen.findViewById(R.id.contact_alphabetic_index_view);
        index.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(index.getWidth(), index.getHeight(),
                android.graphics.Bitmap.Config.ARGB_8888)));
        float x = index.getWidth() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        index.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, x, 0, 0));
        for (int y = 0; y < index.getHeight() && index.getSelectChar() != 'T'; y++) {
            index.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + y, android.view.MotionEvent.ACTION_MOVE, x, y, 0));
        }
        android.widget.TextView letter = screen.findViewById(R.id.center_letter);
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        assertEquals("T", letter.getText().toString());
        assertTrue(letter.isShown() && letter.getAlpha() == 1f);
        PhoneMedia.waitFor(() -> Touch.texts(rowAtTop(list)).contains("Tara T"));
        index.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 1000, android.view.MotionEvent.ACTION_UP, x, 0, 0));
    }
}
