package com.zenrivio.anytrans.view.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.provider.MediaStore;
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
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class AudioScreensTest {

    private static ContentValues song(String artist, String album, long duration) {
        ContentValues values = new ContentValues();
        values.put("artist", artist);
        values.put("album", album);
        values.put("duration", duration);
        values.put("is_music", 1);
        return values;
    }

    private static String rows(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append('[').append(Touch.texts(list.getChildAt(i))).append(']');
        }
        return out.toString();
    }

    /** J6: categories with counts (ringtones from the internal volume, recordings by folder); Ringtones lists them; Artists lists each singer; a singer opens only their songs. */
    @Test
    public void categoriesArtistsAndTheSongsOfOneArtist() throws Exception {
        PhoneMedia media = PhoneMedia.install();
        media.add(PhoneMedia.AUDIO, "Music/one.mp3", 3000, "audio/mpeg", 100, song("Ann", "First", 60000));
        media.add(PhoneMedia.AUDIO, "Music/two.mp3", 2000, "audio/mpeg", 200, song("Ann", "Second", 60000));
        media.add(PhoneMedia.AUDIO, "Music/three.mp3", 1000, "audio/mpeg", 300, song("Bob", "Second", 60000));
        media.add(PhoneMedia.AUDIO, "Recordings/memo.m4a", 500, "audio/mp4", 400, song("Bob", "Second", 60000));
        ContentValues ring = song("", "", 3000);
        ring.put("volume", "internal");
        ring.put("is_ringtone", 1);
        media.add(PhoneMedia.AUDIO, "ringtones/bell.ogg", 400, "audio/ogg", 500, ring);

        Activity categories = Robolectric.buildActivity(AudioCategoryActivity.class).setup().get();
        RecyclerView tiles = categories.findViewById(R.id.audio_category_list);
        PhoneMedia.waitFor(() -> rows(tiles).contains("[Songs|4 items]"));
        assertTrue(rows(tiles), rows(tiles).contains("[Albums|2 items]"));
        assertTrue(rows(tiles), rows(tiles).contains("[Artists|2 items]"));
        assertTrue(rows(tiles), rows(tiles).contains("[Ringtones|1 item]"));
        assertTrue(rows(tiles), rows(tiles).contains("[Recordings|1 item]"));

        Touch.tapRow(tiles, 3);
        Activity ringtones = Robolectric.buildActivity(AudioActivity.class, Shadows.shadowOf(categories).getNextStartedActivity()).setup().get();
        RecyclerView ringList = ringtones.findViewById(R.id.audio_list_id);
        PhoneMedia.waitFor(() -> ringList.getChildCount() == 1);
        assertTrue(rows(ringList), rows(ringList).contains("bell"));

        Touch.tapRow(tiles, 2);
        Intent singers = Shadows.shadowOf(categories).getNextStartedActivity();
        assertEquals(AudioAlbumActivity.class.getName(), singers.getComponent().getClassName());
        Activity artistScreen = Robolectric.buildActivity(AudioAlbumActivity.class, singers).setup().get();
        RecyclerView artists = artistScreen.findViewById(R.id.audio_album_list);
        PhoneMedia.waitFor(() -> rows(artists).contains("Ann") && rows(artists).contains("Bob"));
        int ann = rows(artists).indexOf("Ann") < rows(artists).indexOf("Bob") ? 0 : 1;

        Touch.tapRow(artists, ann);
        Intent songsOfAnn = Shadows.shadowOf(artistScreen).getNextStartedActivity();
        assertEquals("Ann", songsOfAnn.getStringExtra("name"));
        Activity songs = Robolectric.buildActivity(AudioActivity.class, songsOfAnn).setup().get();
        RecyclerView list = songs.findViewById(R.id.audio_list_id);
        PhoneMedia.waitFor(() -> list.getChildCount() == 2);
        assertTrue(rows(list), rows(list).contains("one") && rows(list).contains("two"));
        assertFalse(rows(list), rows(list).contains("three"));
        assertTrue(rows(list), rows(list).contains("01:00  |  2.93KB"));
    }

    /** J7: the song list sorts by size, deletes a song (file and row) and renames one. */
    @Test
    public void songListSortsDeletesAndRenames() throws Exception {
        PhoneMedia media = PhoneMedia.install();
        media.add(PhoneMedia.AUDIO, "Music/one.mp3", 1000, "audio/mpeg", 100, song("Ann", "First", 60000));
        media.add(PhoneMedia.AUDIO, "Music/two.mp3", 3000, "audio/mpeg", 200, song("Ann", "First", 60000));
        media.add(PhoneMedia.AUDIO, "Music/three.mp3", 2000, "audio/mpeg", 300, song("Bob", "First", 60000));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioActivity.class).putExtra("category", "song");
        Activity screen = Robolectric.buildActivity(AudioActivity.class, intent).setup().get();
        RecyclerView list = screen.findViewById(R.id.audio_list_id);
        PhoneMedia.waitFor(() -> list.getChildCount() == 3);

        screen.findViewById(R.id.sort).performClick();
        ListView sortMenu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.list_view);
        Touch.layout(sortMenu.getRootView());
        for (int i = 0; i < sortMenu.getChildCount(); i++) {
            if (Touch.texts(sortMenu.getChildAt(i)).equals("Size")) {
                sortMenu.performItemClick(sortMenu.getChildAt(i), i, i);
            }
        }
        PhoneMedia.waitFor(() -> rows(list).indexOf("two") < rows(list).indexOf("three")
                && rows(list).indexOf("three") < rows(list).indexOf("one"));

        // select "three" (row 1), delete it
        screen.findViewById(R.id.select).performClick();
        PhoneMedia.waitFor(() -> list.getChildCount() == 3);
        Touch.tapRow(list, 1);
        Touch.menu(screen.findViewById(R.id.include_bottomgroup_selected), "Delete");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        File three = new File(android.os.Environment.getExternalStorageDirectory(), "Music/three.mp3");
        PhoneMedia.waitFor(() -> !three.exists() && list.getAdapter().getItemCount() == 2);
        assertEquals(2, media.count(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI));

        // select "one", rename it to "first"
        if (screen.findViewById(R.id.include_bottomgroup_selected).getVisibility() != View.VISIBLE) {
            screen.findViewById(R.id.select).performClick();
        }
        PhoneMedia.waitFor(() -> list.getChildCount() == 2);
        Touch.tapRow(list, Touch.texts(list.getChildAt(0)).contains("one.mp3") ? 0 : 1);
        Touch.menu(screen.findViewById(R.id.include_bottomgroup_selected), "More");
        PhoneMedia.waitFor(() -> Touch.texts(screen.findViewById(R.id.include_bottomgroup_selected)).contains("Rename"));
        Touch.menu(screen.findViewById(R.id.include_bottomgroup_selected), "Rename");
        android.app.Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.rename_edit)).setText("first");
        rename.findViewById(R.id.ok).performClick();
        File first = new File(android.os.Environment.getExternalStorageDirectory(), "Music/first.mp3");
        PhoneMedia.waitFor(() -> first.exists() && rows(list).contains("first"));
        assertFalse(new File(android.os.Environment.getExternalStorageDirectory(), "Music/one.mp3").exists());
    }
}
