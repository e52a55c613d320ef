/*
 * A draggable floating mini-player for audio: the constructor inflates its layout and routes
 * clicks from six child views to one onClick dispatcher, which either drives playback through the
 * proxy, opens the full player screen, or tears the bar down. The visibility of the inner
 * constraint layout is the state every method reads or changes. showWindows makes it visible only
 * when the proxy has a current song whose file exists, then fills it through updateView. The
 * close, hide, pause and open-player paths all set it to GONE.
 */
package com.elmevio.floatingview;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.cmodel.audio.CAudioModel;
import com.zenrivio.anytrans.cmodel.common.MediaThumbnail;
import com.zenrivio.anytrans.googlefirebase.FirebaseClient;
import com.zenrivio.anytrans.play.audio.AudioPlayProxy;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.play.PlayAudioActivity;
import com.zenrivio.anytrans.viewmodel.manager.AudioViewData;

import java.io.File;

import org.greenrobot.eventbus.EventBus;

public class EnFloatingView extends FloatingMagnetView  implements View.OnClickListener {
    private TextView tv_title;
    private ImageView iv_cover;
    private AudioPlayProxy audioPlayProxy;
    private ImageView iv_close;
    private ImageView iv_previous;
    private ImageView iv_next;
    private ImageView iv_pause;
    private ConstraintLayout constraintLayout;

    public EnFloatingView(Context context) {
        super(context, null);
        inflate(context, R.layout.audio_float_window, this);
        // Every button action and the current-song lookup go through this one proxy instance.
        this.audioPlayProxy = new AudioPlayProxy();

        constraintLayout = findViewById(R.id.constraint_layout);
        iv_cover = findViewById(R.id.cover);
        iv_cover.setOnClickListener(this);
        tv_title = findViewById(R.id.title);
        tv_title.setOnClickListener(this);
        iv_close = findViewById(R.id.close);
        iv_close.setOnClickListener(this);
        iv_previous = findViewById(R.id.previous);
        iv_previous.setOnClickListener(this);
        iv_next = findViewById(R.id.next);
        iv_next.setOnClickListener(this);
        iv_pause = findViewById(R.id.pause);
        iv_pause.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.close:
                destroyFloatWindowAndStopPlaying();
                break;
            case R.id.cover:
                openPlayView();
                break;
            case R.id.title:
                openPlayView();
                break;
            case R.id.previous:
                FirebaseClient.send("preview_floatbar_music_switch");
                audioPlayProxy.previous();
                break;
            case R.id.next:
                FirebaseClient.send("preview_floatbar_music_switch");
                audioPlayProxy.next();
                break;
            case R.id.pause:
                audioPlayProxy.playOrpause();
                break;
        }
    }

    public void updateView(AudioViewData audioViewData) {
        tv_title.setText(audioViewData.getName());
        // The title is set at once, but the cover arrives later through the 120x120 thumbnail
        // callback; a null bitmap falls back to the music_cd image.
        new MediaThumbnail().loadAsync(new CAudioModel(), audioViewData.getThumbnailUrl(), 120, 120, (bitmap) -> {
            if (bitmap != null) {
                iv_cover.setImageBitmap(bitmap);
            } else {
                iv_cover.setImageResource(R.mipmap.music_cd);
            }
        });
        // The icon shows the playing state as it is when the view is updated.
        changePlayIcon(audioPlayProxy.isPlaying());
    }

    private void changePlayIcon(boolean isPlaying) {
        if (isPlaying) {
            iv_pause.setImageResource(R.mipmap.music_float_playing);
        } else {
            iv_pause.setImageResource(R.mipmap.music_float_pause);
        }
    }

    public void destroyFloatWindowAndStopPlaying() {
        // Playback is stopped only while the bar is visible, so on an already hidden bar this call
        // leaves playback running and only unregisters and removes the task bar.
        if(constraintLayout.getVisibility() == View.VISIBLE){
            constraintLayout.setVisibility(View.GONE);
            audioPlayProxy.stop();
        }
        // The check means an instance that was never registered on the default bus is not
        // unregistered.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        audioPlayProxy.removeTaskBar();
    }

    /**
     * Unlike destroyFloatWindowAndStopPlaying, this neither stops playback nor touches EventBus
     * registration.
     */
    public void destroyFloatWindow(){
        if(constraintLayout.getVisibility() == View.VISIBLE){
            constraintLayout.setVisibility(View.GONE);
        }
        audioPlayProxy.removeTaskBar();
    }

    private void openPlayView() {

        // The bar is hidden before the player activity is launched.
        constraintLayout.setVisibility(View.GONE);
        Context context = MainApplication.getContext();
        Intent intent = new Intent(context, PlayAudioActivity.class);
        // Starting an activity from the application context rather than an Activity requires
        // FLAG_ACTIVITY_NEW_TASK.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public void controlMusicPlayFloatWindow(boolean show,Activity activity) {
        // Any exception from showing or hiding is logged and swallowed, so callers never see it.
        try {
            if (show)
                backDesktopShow(activity);
            else
                exitDesktopHide();
        } catch (Exception e) {
            LogMessagerUtil.logERROR("", "App visible or invisible:" + e.getMessage());
        }
    }

    private void exitDesktopHide() {
        if(constraintLayout.getVisibility() == View.VISIBLE){
            constraintLayout.setVisibility(View.GONE);
        }
    }

    public void showWindows() {
        AudioViewData audioViewData = audioPlayProxy.getCurrentSong();
        // With no current song, or with a song whose URL is not an existing local file, the method
        // returns and leaves visibility unchanged.
        if (audioViewData == null) {
            return;
        }
        File file = new File(audioViewData.getUrl());
        if (!file.exists()) {
            return;
        }
        constraintLayout.setVisibility(View.VISIBLE);
        updateView(audioViewData);
    }

    private void backDesktopShow(Activity activity) {
        // The activity is only checked for null; it is not otherwise used.
        if(activity != null){
            showWindows();
        }
    }

    /**
     * Only hides the bar; playback itself is not paused here.
     */
    public void pauseWindow() {
        if(constraintLayout.getVisibility() == View.VISIBLE){
            constraintLayout.setVisibility(View.GONE);
        }
    }
}
