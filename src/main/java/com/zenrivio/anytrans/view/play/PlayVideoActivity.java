/*
 * Plays one video full screen: onCreate hides the music floating window, reads a VideoViewData
 * from the "play_video" JSON extra, hands its name, URL and album id to VideoPlayer, then applies
 * immersive window flags and listens for system-dialog closes. The resume position lives in
 * DisplayUtils: Home and recent-apps presses store the player's position, while a clear flag
 * decides in onDestroy whether to reset it. Back sets that flag and the full-screen toggle clears
 * it. The window's fullscreen flag follows orientation in onConfigurationChanged.
 */
package com.zenrivio.anytrans.view.play;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.bean.VideoInfo;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.eventbus.MusicPlayFloatEventMessage;
import com.zenrivio.anytrans.play.video.listener.OnVideoControlListener;
import com.zenrivio.anytrans.util.DisplayUtils;
import com.zenrivio.anytrans.view.activity.BaseActivity;
import com.zenrivio.anytrans.view.play.videoplayview.VideoPlayer;
import com.zenrivio.anytrans.viewmodel.manager.VideoViewData;

public class PlayVideoActivity extends BaseActivity {
    private InnerRecevier innerReceiver;
    private VideoPlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        DisplayUtils.landscape(this);
        DisplayUtils.setLandscape(false);
        supportRequestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.video_player_activity);
        controlMusicPlayFloatWindow(false);
        player = findViewById(R.id.player);
        String videoViewDataJson = getIntent().getStringExtra("play_video");
        // Without the extra nothing plays, but the window and the receiver are still set up.
        if (!TextUtils.isEmpty(videoViewDataJson)) {
            VideoViewData videoViewData = new Gson().fromJson(videoViewDataJson, new TypeToken<VideoViewData>() {
            }.getType());
            play(videoViewData);
        }
        fullscreen();
        registReceiver();
    }

    /**
     * Posts a float-window event with existShow always true; here isShow is false, so the floating
     * window is not to be shown.
     */
    private void controlMusicPlayFloatWindow(boolean isShow) {
        MusicPlayFloatEventMessage event = new MusicPlayFloatEventMessage();
        event.setShow(isShow);
        event.setExistShow(true);
        EventBusSendMsg.post(event);
    }

    /**
     * Listens for ACTION_CLOSE_SYSTEM_DIALOGS, whose reason extra tells Home from recent apps;
     * onDestroy unregisters it.
     */
    private void registReceiver() {
        innerReceiver = new InnerRecevier();
        //动态注册广播
        final IntentFilter intentFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
        //注册广播
        registerReceiver(innerReceiver, intentFilter);
    }

    private void play(VideoViewData videoItem) {
        player.setOnVideoControlListener(new OnVideoControlListener() {
            @Override
            public void onStartPlay() {
                player.startPlay();
            }

            @Override
            public void onBack() {
                // Marks the stored position for reset before finishing.
                DisplayUtils.setClearCurrentPosition(true);
                PlayVideoActivity.this.finish();
            }

            @Override
            public void onRetry(int count) {
            }

            @Override
            public void onFullScreen() {
                DisplayUtils.toggleScreenOrientation(PlayVideoActivity.this);
                DisplayUtils.setClearCurrentPosition(false);
            }
        });
        VideoInfo videoInfo = new VideoInfo(videoItem.getName(), videoItem.getUrl(), videoItem.getAlbumId());
        player.setPath(videoInfo);
    }

    /**
     * Sets FLAG_FULLSCREEN and no-limits layout, and hides the status and navigation bars in
     * sticky immersive mode, where a swipe shows them only for a short time.
     */
    private void fullscreen() {
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        getWindow().setAttributes(params);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        getWindow().getDecorView().setSystemUiVisibility(
                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // Portrait drops FLAG_FULLSCREEN and landscape adds it back; other orientations change
        // nothing.
        if (newConfig.orientation == Configuration.ORIENTATION_PORTRAIT) {
            getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        } else if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Marks the stored position for reset before finishing, as the player's back control does.
        DisplayUtils.setClearCurrentPosition(true);
        finish();
    }

    @Override
    protected void onStop() {
        super.onStop();
        player.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Only with the reset flag set is the stored position zeroed and landscape set back to
        // true.
        if(DisplayUtils.isClearCurrentPosition()){
            DisplayUtils.setCurrentPosition(0);
            DisplayUtils.setLandscape(true);
        }
        if(innerReceiver !=null){
            unregisterReceiver(innerReceiver);
        }
        player.onDestroy();
    }

    /**
     * For Home and recent-apps closes, it saves the current position and stops the player; any
     * other or missing reason is ignored.
     */
    class InnerRecevier extends BroadcastReceiver {
        final String SYSTEM_DIALOG_REASON_KEY = "reason";
        final String SYSTEM_DIALOG_REASON_RECENT_APPS = "recentapps";
        final String SYSTEM_DIALOG_REASON_HOME_KEY = "homekey";

        @Override
        public void onReceive(Context context, Intent intent) {

            String action = intent.getAction();
            if (Intent.ACTION_CLOSE_SYSTEM_DIALOGS.equals(action)) {
                String reason = intent.getStringExtra(SYSTEM_DIALOG_REASON_KEY);
                if (reason != null) {
                    if (reason.equals(SYSTEM_DIALOG_REASON_HOME_KEY)) {
                        //HOME键按下
                        DisplayUtils.setCurrentPosition(player.getCurrentPosition());
                        player.onStop();
                    } else if (reason.equals(SYSTEM_DIALOG_REASON_RECENT_APPS)) {
                        //最近任务键按下
                        DisplayUtils.setCurrentPosition(player.getCurrentPosition());
                        player.onStop();
                    }
                }
            }
        }
    }
}
