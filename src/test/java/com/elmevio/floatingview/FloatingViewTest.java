package com.elmevio.floatingview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.zenrivio.anytrans.AppStart;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.eventbus.MusicPlayFloatEventMessage;
import com.zenrivio.anytrans.play.audio.AudioPlayProxy;
import com.zenrivio.anytrans.view.activity.MainActivity;
import com.zenrivio.anytrans.view.settings.SettingsActivity;
import com.zenrivio.anytrans.viewmodel.manager.AudioViewData;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class FloatingViewTest {

    private static View content(Activity activity) {
        return activity.findViewById(android.R.id.content);
    }

    @Test
    public void musicPanelShowsWhenAskedAndFollowsTheVisibleScreen() throws Exception {
        MainActivity main = AppStart.launch(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).get();
        EnFloatingView panel = FloatingView.get().getView();
        assertSame(content(main), panel.getParent());
        View box = panel.findViewById(R.id.constraint_layout);

        // a song on the phone is the current one of the player
        File song = new File(main.getExternalFilesDir(null), "Morning Song.mp3");
        try (FileOutputStream out = new FileOutputStream(song)) {
            out.write(new byte[64]);
        }
        AudioViewData data = new AudioViewData();
        data.setId("1");
        data.setName("Morning Song");
        data.setUrl(song.getPath());
        AudioPlayProxy player = new AudioPlayProxy();
        player.setCurrentPlayList(Collections.singletonList(data));
        player.skipPlay(0);

        MusicPlayFloatEventMessage show = new MusicPlayFloatEventMessage();
        show.setShow(true);
        EventBusSendMsg.post(show);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, box.getVisibility());
        assertEquals("Morning Song", ((TextView) panel.findViewById(R.id.title)).getText().toString());

        // another screen opens: the panel moves into it
        Activity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        assertSame(content(settings), panel.getParent());
        assertTrue(box.getVisibility() == View.VISIBLE);

        // a tap on the panel clicks it; a drag moves it and clicks nothing
        int[] clicks = new int[1];
        panel.setOnClickListener(v -> clicks[0]++);
        panel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        panel.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_UP, 5, 5, 0));
        panel.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 5, 5, 0));
        panel.onTouchEvent(MotionEvent.obtain(0, 50, MotionEvent.ACTION_MOVE, 200, 200, 0));
        panel.onTouchEvent(MotionEvent.obtain(0, 60, MotionEvent.ACTION_UP, 200, 200, 0));
        ShadowLooper.idleMainLooper();
        assertEquals(1, clicks[0]);

        // the app leaves the screen: the panel hides
        MusicPlayFloatEventMessage hide = new MusicPlayFloatEventMessage();
        hide.setShow(false);
        hide.setExistShow(true);
        EventBusSendMsg.post(hide);
        ShadowLooper.idleMainLooper();
        assertEquals(View.GONE, box.getVisibility());
    }
}
