package com.zenrivio.anytrans.view.explore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.phone.PhoneMedia;
import com.zenrivio.anytrans.phone.Touch;
import com.zenrivio.anytrans.view.play.PlayVideoActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
public class VideoScreensTest {

    private static long video(PhoneMedia media, String path, int size) throws Exception {
        ContentValues values = new ContentValues();
        values.put("duration", 60000);
        long id = media.add(PhoneMedia.VIDEO, path, size, "video/mp4", size, values);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(new File(Environment.getExternalStorageDirectory(), path).getAbsolutePath()),
                new ShadowMediaPlayer.MediaInfo(60000, 0));
        return id;
    }

    private static String rows(RecyclerView list) {
        StringBuilder out = new StringBuilder();
        for (int i = 0; i < list.getChildCount(); i++) {
            out.append('[').append(Touch.texts(list.getChildAt(i))).append(']');
        }
        return out.toString();
    }

    private static int rowOf(RecyclerView list, String text) {
        for (int i = 0; i < list.getChildCount(); i++) {
            if (Touch.texts(list.getChildAt(i)).contains(text)) {
                return list.getChildAdapterPosition(list.getChildAt(i));
            }
        }
        throw new AssertionError(text + " not in " + rows(list));
    }

    /** J10: videos listed from the media store, sorted by size, one deleted, one renamed. */
    @Test
    public void videosSortDeleteAndRename() throws Exception {
        PhoneMedia media = PhoneMedia.install();
        video(media, "Movies/one.mp4", 1000);
        video(media, "Movies/two.mp4", 3000);
        video(media, "Movies/three.mp4", 2000);
        Activity screen = Robolectric.buildActivity(VideoActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.video_list_id);
        PhoneMedia.waitFor(() -> list.getChildCount() == 3);

        screen.findViewById(R.id.sort).performClick();
        ListView sortMenu = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.list_view);
        Touch.layout(sortMenu.getRootView());
        for (int i = 0; i < sortMenu.getChildCount(); i++) {
            if (Touch.texts(sortMenu.getChildAt(i)).equals("Size")) {
                sortMenu.performItemClick(sortMenu.getChildAt(i), i, i);
            }
        }
        PhoneMedia.waitFor(() -> rows(list).indexOf("two") < rows(list).indexOf("three")
                && rows(list).indexOf("three") < rows(list).indexOf("one"));

        screen.findViewById(R.id.select).performClick();
        Touch.tapRow(list, rowOf(list, "three"));
        Touch.menu(screen.findViewById(R.id.include_bottomgroup_selected), "Delete");
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        File three = new File(Environment.getExternalStorageDirectory(), "Movies/three.mp4");
        PhoneMedia.waitFor(() -> !three.exists() && list.getAdapter().getItemCount() == 2 && list.getChildCount() == 2);
        assertEquals(2, media.count(MediaStore.Video.Media.EXTERNAL_CONTENT_URI));

        if (screen.findViewById(R.id.include_bottomgroup_selected).getVisibility() != View.VISIBLE) {
            screen.findViewById(R.id.select).performClick();
        }
        Touch.tapRow(list, rowOf(list, "one"));
        Touch.menu(screen.findViewById(R.id.include_bottomgroup_selected), "More");
        Touch.menu(screen.findViewById(R.id.include_bottomgroup_selected), "Rename");
        android.app.Dialog rename = ShadowDialog.getLatestDialog();
        ((EditText) rename.findViewById(R.id.rename_edit)).setText("first");
        rename.findViewById(R.id.ok).performClick();
        File first = new File(Environment.getExternalStorageDirectory(), "Movies/first.mp4");
        PhoneMedia.waitFor(() -> first.exists() && rows(list).contains("first"));
        assertFalse(new File(Environment.getExternalStorageDirectory(), "Movies/one.mp4").exists());
    }

    /** J11: a tapped video opens the player, which plays it once its surface exists; a drag across half the width seeks half the video on; the pause button pauses. */
    @Test
    public void aTappedVideoPlaysAndPauses() throws Exception {
        PhoneMedia media = PhoneMedia.install();
        video(media, "Movies/clip.mp4", 1000);
        Activity screen = Robolectric.buildActivity(VideoActivity.class).setup().get();
        RecyclerView list = screen.findViewById(R.id.video_list_id);
        PhoneMedia.waitFor(() -> list.getChildCount() == 1);
        Touch.tapRow(list, 0);
        Intent play = Shadows.shadowOf(screen).getNextStartedActivity();
        assertEquals(PlayVideoActivity.class.getName(), play.getComponent().getClassName());

        Activity player = Robolectric.buildActivity(PlayVideoActivity.class, play).setup().get();
        SurfaceView surface = find(player.getWindow().getDecorView(), SurfaceView.class);
        for (SurfaceHolder.Callback callback : Shadows.shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(surface.getHolder());
        }
        ImageView pause = player.findViewById(R.id.player_pause);
        PhoneMedia.waitFor(() -> Shadows.shadowOf(pause.getDrawable()).getCreatedFromResId() == R.mipmap.video_play_pause);
        assertEquals("clip.mp4", ((TextView) player.findViewById(R.id.video_title)).getText().toString());

        com.zenrivio.anytrans.view.play.videoplayview.VideoPlayer video = find(player.getWindow().getDecorView(),
                com.zenrivio.anytrans.view.play.videoplayview.VideoPlayer.class);
        PhoneMedia.waitFor(() -> video.getCurrentPosition() > 0);
        int start = video.getCurrentPosition();
        float y = video.getHeight() / 2f;
        long now = android.os.SystemClock.uptimeMillis();
        video.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now, android.view.MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            video.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + i * 10, android.view.MotionEvent.ACTION_MOVE,
                    10 + video.getWidth() / 20f * i, y, 0));
        }
        assertEquals(View.VISIBLE, player.findViewById(R.id.video_progress_overlay).getVisibility());
        video.dispatchTouchEvent(android.view.MotionEvent.obtain(now, now + 110, android.view.MotionEvent.ACTION_UP,
                10 + video.getWidth() / 2f, y, 0));
        PhoneMedia.waitFor(() -> video.getCurrentPosition() >= start + 30000);
        assertEquals(View.GONE, player.findViewById(R.id.video_progress_overlay).getVisibility());
        pause.performClick();
        PhoneMedia.waitFor(() -> Shadows.shadowOf(pause.getDrawable()).getCreatedFromResId() == R.mipmap.video_play_start);
    }

    private static <T extends View> T find(View view, Class<T> type) {
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
