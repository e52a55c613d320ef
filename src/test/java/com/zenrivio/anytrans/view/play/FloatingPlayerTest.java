package com.zenrivio.anytrans.view.play;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.elmevio.floatingview.EnFloatingView;
import com.elmevio.floatingview.FloatingView;
import com.zenrivio.anytrans.AppStart;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.phone.PhoneMedia;
import com.zenrivio.anytrans.phone.Touch;
import com.zenrivio.anytrans.play.audio.PlayManager;
import com.zenrivio.anytrans.view.activity.MainActivity;
import com.zenrivio.anytrans.view.explore.AudioActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class FloatingPlayerTest {

    private static int icon(ImageView view) {
        return Shadows.shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /** J9: leaving the player while a song plays shows the mini player; it pauses, resumes and closes the playback. */
    @Test
    public void theMiniPlayerShowsAfterThePlayerAndPausesAndCloses() throws Exception {
        PhoneMedia media = PhoneMedia.install();
        ContentValues values = new ContentValues();
        values.put("artist", "Ann");
        values.put("duration", 60000);
        media.add(PhoneMedia.AUDIO, "Music/Morning.mp3", 1000, "audio/mpeg", 100, values);
        String url = new File(android.os.Environment.getExternalStorageDirectory(), "Music/Morning.mp3").getAbsolutePath();
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(url), new ShadowMediaPlayer.MediaInfo(60000, 0));
        ActivityController<MainActivity> home = AppStart.launch(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
        home.pause().stop();

        Intent songs = new Intent(RuntimeEnvironment.getApplication(), AudioActivity.class).putExtra("category", "song");
        ActivityController<AudioActivity> list = Robolectric.buildActivity(AudioActivity.class, songs).setup();
        RecyclerView rows = list.get().findViewById(R.id.audio_list_id);
        PhoneMedia.waitFor(() -> rows.getChildCount() == 1);
        String name = Touch.texts(rows.getChildAt(0)).split("\\|")[0];
        Touch.tapRow(rows, 0);
        Intent play = Shadows.shadowOf(list.get()).getNextStartedActivity();
        list.pause().stop();
        ActivityController<PlayAudioActivity> player = Robolectric.buildActivity(PlayAudioActivity.class, play).setup();
        PlayManager manager = PlayManager.getInstance();
        PhoneMedia.waitFor(manager::isPlaying);

        // Back: the player closes and the song list comes back with the mini player on it
        player.pause();
        list.restart().resume();
        player.stop().destroy();
        EnFloatingView panel = FloatingView.get().getView();
        View box = panel.findViewById(R.id.constraint_layout);
        PhoneMedia.waitFor(() -> box.getVisibility() == View.VISIBLE);
        assertSame(list.get().findViewById(android.R.id.content), panel.getParent());
        assertEquals(name, ((TextView) panel.findViewById(R.id.title)).getText().toString());
        ImageView pause = panel.findViewById(R.id.pause);
        assertEquals(R.mipmap.music_float_playing, icon(pause));

        pause.performClick();
        PhoneMedia.waitFor(() -> !manager.isPlaying() && icon(pause) == R.mipmap.music_float_pause);
        pause.performClick();
        PhoneMedia.waitFor(() -> manager.isPlaying() && icon(pause) == R.mipmap.music_float_playing);

        // close: the mini player goes, the song stops and its notification is removed
        panel.findViewById(R.id.close).performClick();
        PhoneMedia.waitFor(() -> box.getVisibility() == View.GONE && !manager.isPlaying());
        NotificationManager notifications = (NotificationManager) list.get().getSystemService(Context.NOTIFICATION_SERVICE);
        PhoneMedia.waitFor(() -> Shadows.shadowOf(notifications).getAllNotifications().isEmpty());
        assertFalse(list.get().isFinishing());
        list.pause().stop().destroy();
        home.destroy();
    }
}
