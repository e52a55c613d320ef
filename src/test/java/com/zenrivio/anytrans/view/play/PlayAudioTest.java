package com.zenrivio.anytrans.view.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.phone.PhoneMedia;
import com.zenrivio.anytrans.phone.Touch;
import com.zenrivio.anytrans.play.audio.PlayManager;
import com.zenrivio.anytrans.view.explore.AudioActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class PlayAudioTest {

    private static void song(PhoneMedia media, String path, int size) throws Exception {
        ContentValues values = new ContentValues();
        values.put("artist", "Ann");
        values.put("album", "First");
        values.put("duration", 60000);
        media.add(PhoneMedia.AUDIO, path, size, "audio/mpeg", size, values);
        String url = new File(android.os.Environment.getExternalStorageDirectory(), path).getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    private Activity list;
    private Activity player;
    /** The names of the song list's rows, in its order. */
    private final String[] names = new String[3];

    /** Puts three songs on the phone, lists them, taps the first and opens the player that it starts. */
    private void tapTheFirstOfThreeSongs() throws Exception {
        PhoneMedia media = PhoneMedia.install();
        song(media, "Music/a.mp3", 1000);
        song(media, "Music/b.mp3", 2000);
        song(media, "Music/c.mp3", 3000);
        Intent songs = new Intent(RuntimeEnvironment.getApplication(), AudioActivity.class).putExtra("category", "song");
        list = Robolectric.buildActivity(AudioActivity.class, songs).setup().get();
        RecyclerView rows = list.findViewById(R.id.audio_list_id);
        PhoneMedia.waitFor(() -> rows.getChildCount() == 3);
        for (int i = 0; i < names.length; i++) {
            names[i] = Touch.texts(rows.getChildAt(i)).split("\\|")[0];
        }
        Touch.tapRow(rows, 0);
        Intent play = Shadows.shadowOf(list).getNextStartedActivity();
        assertEquals(PlayAudioActivity.class.getName(), play.getComponent().getClassName());
        player = Robolectric.buildActivity(PlayAudioActivity.class, play).setup().get();
    }

    /** J8, J9: a tapped song plays; next, previous, pause, seek, loop mode, playlist and the notification follow. */
    @Test
    public void aTappedSongPlaysAndTheControlsDriveThePlayer() throws Exception {
        tapTheFirstOfThreeSongs();
        String first = names[0];
        String second = names[1];
        PlayManager manager = PlayManager.getInstance();
        PhoneMedia.waitFor(manager::isPlaying);
        TextView title = player.findViewById(R.id.audio_title);
        assertEquals(first, title.getText().toString());
        NotificationManager notifications = (NotificationManager) player.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, Shadows.shadowOf(notifications).getAllNotifications().size());

        player.findViewById(R.id.play_next).performClick();
        PhoneMedia.waitFor(() -> manager.isPlaying() && second.equals(title.getText().toString()));
        player.findViewById(R.id.play_prev).performClick();
        PhoneMedia.waitFor(() -> manager.isPlaying() && first.equals(title.getText().toString()));

        SeekBar seek = player.findViewById(R.id.player_seek_bar);
        SeekBar.OnSeekBarChangeListener drag = Shadows.shadowOf(seek).getOnSeekBarChangeListener();
        drag.onStartTrackingTouch(seek);
        drag.onProgressChanged(seek, 500, true);
        drag.onStopTrackingTouch(seek);
        PhoneMedia.waitFor(() -> manager.getPosition() >= 30000);

        player.findViewById(R.id.play_conctrol).performClick();
        PhoneMedia.waitFor(() -> !manager.isPlaying());
        assertEquals(5, manager.getCurrentSong().getPlayState());
        player.findViewById(R.id.play_conctrol).performClick();
        PhoneMedia.waitFor(manager::isPlaying);

        player.findViewById(R.id.play_model).performClick();
        assertEquals(1, player.getSharedPreferences(player.getPackageName(), Context.MODE_PRIVATE).getInt("ruler", 0));
        // single loop: at the end of the song (30 s after the seek) the same song starts again
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(31));
        PhoneMedia.waitFor(() -> manager.isPlaying() && manager.getPosition() < 30000);
        assertEquals(first, title.getText().toString());

        player.findViewById(R.id.play_list).performClick();
        RecyclerView playlist = player.findViewById(R.id.audio_paly_list);
        PhoneMedia.waitFor(() -> playlist.getChildCount() == 3);
        assertTrue(Touch.texts(playlist), Touch.texts(playlist).contains(second));
        assertFalse(list.isFinishing());
    }

    private static android.view.View playlistRow(RecyclerView playlist, String name) {
        for (int i = 0; i < playlist.getChildCount(); i++) {
            if (Touch.texts(playlist.getChildAt(i)).contains(name)) {
                return playlist.getChildAt(i);
            }
        }
        throw new AssertionError(name + " not in " + Touch.texts(playlist));
    }

    /** J8: removing the playing song from the playlist plays the next; random mode picks another song; list loop goes on at the end. */
    @Test
    public void thePlaylistRemovesASongAndRandomAndListLoopPickTheNext() throws Exception {
        tapTheFirstOfThreeSongs();
        String first = names[0];
        String second = names[1];
        String third = names[2];
        PlayManager manager = PlayManager.getInstance();
        TextView title = player.findViewById(R.id.audio_title);
        PhoneMedia.waitFor(() -> manager.isPlaying() && first.equals(title.getText().toString()));

        player.findViewById(R.id.play_list).performClick();
        RecyclerView playlist = player.findViewById(R.id.audio_paly_list);
        PhoneMedia.waitFor(() -> playlist.getChildCount() == 3);
        playlistRow(playlist, first).findViewById(R.id.remove_audio).performClick();
        PhoneMedia.waitFor(() -> manager.isPlaying() && second.equals(title.getText().toString())
                && playlist.getChildCount() == 2 && !Touch.texts(playlist).contains(first));
        assertEquals(2, manager.getCurrentList().size());

        // random (the second tap of the mode button): with two songs left, next is the other one
        player.findViewById(R.id.play_model).performClick();
        player.findViewById(R.id.play_model).performClick();
        assertEquals(2, player.getSharedPreferences(player.getPackageName(), Context.MODE_PRIVATE).getInt("ruler", 0));
        player.findViewById(R.id.play_next).performClick();
        PhoneMedia.waitFor(() -> manager.isPlaying() && third.equals(title.getText().toString()));

        // list loop: at the end of the last song the first of the list plays
        player.findViewById(R.id.play_model).performClick();
        assertEquals(0, player.getSharedPreferences(player.getPackageName(), Context.MODE_PRIVATE).getInt("ruler", 0));
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(61));
        PhoneMedia.waitFor(() -> manager.isPlaying() && second.equals(title.getText().toString()));
    }
}
