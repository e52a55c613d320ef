package com.zenrivio.anytrans.view.transfer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anytrans.AppStart;
import com.zenrivio.anytrans.LoopbackPhone;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.daemonservice.PhoneToPhone;
import com.zenrivio.anytrans.phone.PhoneMedia;
import com.zenrivio.anytrans.phone.Touch;
import com.zenrivio.anytrans.view.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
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
    public void closeTheApp() {
        if (screen != null) {
            screen.pause().stop().destroy();
        }
    }

    /** Taps the row of this list that shows the text, once the list shows it. */
    private static void tap(RecyclerView list, String text) throws Exception {
        PhoneMedia.waitFor(() -> {
            layout(list);
            return Touch.texts(list).contains(text);
        });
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
        PhoneMedia.waitFor(() -> albumList.getAdapter().getItemCount() > 0 && albumList.getChildCount() > 0);
        albumList.getChildAt(0).findViewById(R.id.enter_album_bg).performClick();
        Activity photos = next(albums, TransferPhotoAlbumDetailActivity.class);
        RecyclerView grid = photos.findViewById(R.id.photo_list_id);
        PhoneMedia.waitFor(() -> {
            layout(grid);
            return grid.getLayoutManager().findViewByPosition(1) != null;
        });
        grid.getLayoutManager().findViewByPosition(1).findViewById(R.id.recylerview_image_item_id).performClick();
        photos.findViewById(R.id.transfer).performClick();

        File received = PhoneToPhone.receive(screen.get(), 1, "harbour.jpg", photo);
        assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(received.toPath()));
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
}
