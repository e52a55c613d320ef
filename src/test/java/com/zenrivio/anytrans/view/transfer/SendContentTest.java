package com.zenrivio.anytrans.view.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.provider.ContactsContract;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anytrans.AppStart;
import com.zenrivio.anytrans.LoopbackPhone;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.daemonservice.PhoneToPhone;
import com.zenrivio.anytrans.model.TableProvider;
import com.zenrivio.anytrans.view.activity.DialogActivity;
import com.zenrivio.anytrans.phone.PhoneMedia;
import com.zenrivio.anytrans.phone.Touch;
import com.zenrivio.anytrans.view.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.nio.file.Files;

/**
 * Content of each kind chosen on the transfer's own pickers (from the other phone's group screen,
 * "send files") reaches the other phone: this app's client offers it to this app's server on
 * 127.0.0.1:8099, whose user accepts and whose download job fetches it.
 */
@RunWith(RobolectricTestRunner.class)
public class SendContentTest {
    private ActivityController<MainActivity> screen;
    private PhoneMedia media;

    @Before
    public void start() throws Exception {
        LoopbackPhone.onWifi("phone00000010");
        LoopbackPhone.startServers();
        screen = AppStart.launch(MainActivity.class, new Intent());
        media = PhoneMedia.install();
    }

    @After
    public void closeTheApp() throws Exception {
        for (int i = 0; i < 10; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    /** Taps the row of this list that shows the text, once the list shows it. */
    private static void tap(RecyclerView list, String text) throws Exception {
        PhoneToPhone.until(() -> {
            layout(list);
            return Touch.texts(list).contains(text);
        }, () -> "");
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Touch.texts(list.getChildAt(i)).contains(text)) {
                Touch.tapRow(list, list.getChildAdapterPosition(list.getChildAt(i)));
                return;
            }
        }
        throw new AssertionError("no row " + text + " in " + Touch.texts(list));
    }

    /** The other phone's group screen, its "send files" button, then the category row with this title. */
    private Activity category(int title) throws Exception {
        PhoneToPhone.peerOnline();
        Activity group = Robolectric.buildActivity(PhoneTransferGroupActivity.class, new Intent()).setup().get();
        group.findViewById(R.id.send_files).performClick();
        Activity select = next(group, TransferSelectContentActivity.class);
        tap(select.findViewById(R.id.explore_recyleview), select.getString(title));
        return select;
    }

    private static <T extends Activity> T next(Activity from, Class<T> screen) {
        Intent intent = Shadows.shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing was opened from " + from.getClass().getSimpleName(), intent);
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void layout(View root) {
        root.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 1080, 1920);
    }

    /** Photos: an album, then a photo of it ticked in the album's grid. */
    @Test
    public void aPhotoChosenInItsAlbumReachesTheOtherPhone() throws Exception {
        media.add(PhoneMedia.IMAGE, "DCIM/Camera/harbour.jpg", 23456, "image/jpeg", 100, null);
        File photo = PhoneMedia.file("DCIM/Camera/harbour.jpg", 23456);
        Activity select = category(R.string.explore_photo);
        Activity albums = next(select, TransferPhotoAlbumActivity.class);
        RecyclerView albumList = albums.findViewById(R.id.photo_album_list);
        PhoneToPhone.until(() -> albumList.getAdapter().getItemCount() > 0 && albumList.getChildCount() > 0, () -> "");
        albumList.getChildAt(0).findViewById(R.id.enter_album_bg).performClick();
        Activity photos = next(albums, TransferPhotoAlbumDetailActivity.class);
        RecyclerView grid = photos.findViewById(R.id.photo_list_id);
        PhoneToPhone.until(() -> {
            layout(grid);
            return grid.getLayoutManager().findViewByPosition(1) != null;
        }, () -> "");
        grid.getLayoutManager().findViewByPosition(1).findViewById(R.id.recylerview_image_item_id).performClick();
        photos.findViewById(R.id.transfer).performClick();

        File received = PhoneToPhone.receive(screen.get(), 1, "harbour.jpg", photo);
        assertNotNull("the photo was not received", received);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(received.toPath()));
        // The received photo is handed to the media scanner, so the gallery lists it.
        Uri files = Uri.parse("content://media/external/file");
        PhoneToPhone.until(() -> {
            try (android.database.Cursor c = media.query(files, null, "_data=?", new String[]{received.getPath()}, null)) {
                return c.getCount() == 1;
            }
        }, () -> "no scan of " + received);
    }

    /** Videos: a video ticked in the video list (a screen of its own). */
    @Test
    public void aVideoChosenInTheVideoListReachesTheOtherPhone() throws Exception {
        ContentValues values = new ContentValues();
        values.put("duration", 60000);
        media.add(PhoneMedia.VIDEO, "Movies/kite.mp4", 34567, "video/mp4", 100, values);
        File video = PhoneMedia.file("Movies/kite.mp4", 34567);
        Activity videos = next(category(R.string.explore_video), TransferVideoActivity.class);
        tap(videos.findViewById(R.id.video_list_id), "kite");
        videos.findViewById(R.id.transfer).performClick();

        File received = PhoneToPhone.receive(screen.get(), 1, "kite.mp4", video);
        assertNotNull("the video was not received", received);
        assertEquals(34567, received.length());
    }

    /** Music: the songs category of the music screen, then a song ticked in it. */
    @Test
    public void aSongChosenAmongTheSongsReachesTheOtherPhone() throws Exception {
        ContentValues values = new ContentValues();
        values.put("artist", "Ann");
        values.put("album", "First");
        values.put("duration", 60000);
        values.put("is_music", 1);
        media.add(PhoneMedia.AUDIO, "Music/tide.mp3", 4567, "audio/mpeg", 100, values);
        File song = PhoneMedia.file("Music/tide.mp3", 4567);
        Activity categories = next(category(R.string.explore_music), TransferAudioCategoryActivity.class);
        tap(categories.findViewById(R.id.audio_category_list), "Songs");
        Activity songs = next(categories, TransferAudioActivity.class);
        tap(songs.findViewById(R.id.audio_list_id), "tide");
        songs.findViewById(R.id.transfer).performClick();

        File received = PhoneToPhone.receive(screen.get(), 1, "tide.mp3", song);
        assertNotNull("the song was not received", received);
        assertEquals(4567, received.length());
    }

    /** Documents: a document type, then a document ticked in its list. */
    @Test
    public void aDocumentChosenInItsTypeReachesTheOtherPhone() throws Exception {
        media.add(0, "Download/lease.pdf", 6789, "application/pdf", 100, null);
        File pdf = PhoneMedia.file("Download/lease.pdf", 6789);
        Activity types = next(category(R.string.explore_document), TransferDocumentActivity.class);
        tap(types.findViewById(R.id.recyleview), "PDF");
        Activity pdfs = next(types, TransferDocumentDetailActivity.class);
        tap(pdfs.findViewById(R.id.files_list_id), "lease.pdf");
        pdfs.findViewById(R.id.transfer).performClick();

        File received = PhoneToPhone.receive(screen.get(), 1, "lease.pdf", pdf);
        assertNotNull("the document was not received", received);
        assertEquals(6789, received.length());
    }

    /** Files: the phone's folders browsed into, then a file ticked in a folder. */
    @Test
    public void aFileChosenInItsFolderReachesTheOtherPhone() throws Exception {
        File notes = PhoneMedia.file("Notebook/minutes.txt", 7890);
        Activity files = next(category(R.string.explore_file), TransferFilesActivity.class);
        RecyclerView list = files.findViewById(R.id.files_list_id);
        tap(list, "Notebook");
        tap(list, "minutes.txt");
        files.findViewById(R.id.transfer).performClick();

        File received = PhoneToPhone.receive(screen.get(), 1, "minutes.txt", notes);
        assertNotNull("the file was not received", received);
        assertEquals(7890, received.length());
    }

    /** Select all in a folder leaves the transfer button tappable, so the chosen files can be sent. */
    @Test
    public void selectAllInAFolderKeepsTheTransferButtonTappable() throws Exception {
        PhoneMedia.file("Notebook/minutes.txt", 7890);
        Activity files = next(category(R.string.explore_file), TransferFilesActivity.class);
        RecyclerView list = files.findViewById(R.id.files_list_id);
        tap(list, "Notebook");
        PhoneToPhone.until(() -> {
            layout(list);
            return Touch.texts(list).contains("minutes.txt");
        }, () -> "");
        files.findViewById(R.id.select_all_transfer).performClick();
        assertTrue(files.findViewById(R.id.transfer).isClickable());
    }

    /** Apps: an installed app ticked in the app list travels as its APK under the app's name. */
    @Test
    public void anAppChosenInTheAppListReachesTheOtherPhoneAsItsApk() throws Exception {
        File apk = PhoneMedia.file("apps/org.example.atlas.apk", 5678);
        PackageInfo info = new PackageInfo();
        info.packageName = "org.example.atlas";
        info.versionName = "1.0";
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.nonLocalizedLabel = "Atlas";
        info.applicationInfo.sourceDir = apk.getAbsolutePath();
        info.applicationInfo.publicSourceDir = apk.getAbsolutePath();
        Shadows.shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        Activity apps = next(category(R.string.explore_apps), TransferApkActivity.class);
        tap(apps.findViewById(R.id.apk_list), "Atlas");
        apps.findViewById(R.id.transfer).performClick();

        File received = PhoneToPhone.receive(screen.get(), 1, "Atlas.apk", apk);
        assertNotNull("the app was not received", received);
        assertEquals(5678, received.length());
    }

    /**
     * Contacts: a contact ticked in the contact list travels inline in the ask; the other phone
     * writes it into its contacts as soon as its user accepts.
     */
    @Test
    public void aContactChosenInTheContactListIsWrittenIntoTheOtherPhonesContacts() throws Exception {
        TableProvider contacts = TableProvider.contacts();
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts._ID, 1);
        values.put(ContactsContract.Contacts.DISPLAY_NAME, "Ann Lee");
        values.put(ContactsContract.Contacts.NAME_RAW_CONTACT_ID, 1);
        values.put(ContactsContract.Contacts.LOOKUP_KEY, "lookup1");
        insert(ContactsContract.Contacts.CONTENT_URI, values);
        values = new ContentValues();
        values.put(ContactsContract.RawContacts._ID, 1);
        values.put(ContactsContract.RawContacts.CONTACT_ID, 1);
        insert(ContactsContract.RawContacts.CONTENT_URI, values);
        data(ContactsContract.CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE, "Ann Lee");
        data(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, "5550001");

        Activity people = next(category(R.string.pop_select_category_contact), TransferContactActivity.class);
        PhoneToPhone.until(() -> people.findViewById(R.id.tv_no_contact).getVisibility() != View.VISIBLE
                && Touch.texts(people.findViewById(R.id.list_view)).contains("Ann Lee"), () -> "");
        people.findViewById(R.id.select_all_transfer).performClick();
        people.findViewById(R.id.transfer).performClick();

        Intent ask = PhoneToPhone.waitForActivity(screen.get(), DialogActivity.class);
        assertEquals("transfer_ask", ask.getStringExtra("type"));
        Robolectric.buildActivity(DialogActivity.class, ask).setup();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        PhoneToPhone.until(() -> contacts.count("raw_contacts", null) == 2, () -> "");
        PhoneToPhone.until(() -> contacts.count("data", "mimetype=? AND data1='5550001' AND raw_contact_id<>1",
                ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE) == 1, () -> "");
        assertEquals(1, contacts.count("data", "data1='Ann Lee' AND raw_contact_id<>1"));
    }

    private static void data(String mimetype, String data1) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.CONTACT_ID, 1);
        values.put(ContactsContract.Data.RAW_CONTACT_ID, 1);
        values.put(ContactsContract.Data.MIMETYPE, mimetype);
        values.put(ContactsContract.Data.DATA1, data1);
        values.put(ContactsContract.Data.DATA2, 2);
        insert(ContactsContract.Data.CONTENT_URI, values);
    }

    private static void insert(Uri uri, ContentValues values) {
        RuntimeEnvironment.getApplication().getContentResolver().insert(uri, values);
    }
}
