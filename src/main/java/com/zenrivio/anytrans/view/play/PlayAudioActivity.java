/*
 * Shows the now-playing screen for audio: it drives an AudioPlayProxy for playback, mirrors the
 * current track into title, artist, a rotating cover disc and a blurred backdrop, and hosts a
 * playlist that slides up. Track changes and removals arrive as MusicPlayEventMessage events on
 * the main thread and go through updateView, while the registered ProgressCallback feeds progress
 * to the controller view only while the activity is resumed. The play mode (0, 1 or 2, labelled
 * with the cycle, single and shuffle strings) is kept in the package-named SharedPreferences under
 * "ruler" and pushed to the proxy, the controller view and the mode label together. On destroy,
 * outAudioPlay chooses between posting a show request for the floating player and removing the
 * task bar entry.
 */
package com.zenrivio.anytrans.view.play;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.constraintlayout.widget.Guideline;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import com.android.tu.loadingdialog.LoadingDailog;
import com.bumptech.glide.Glide;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.adpater.AudioPlayListAdapter;
import com.zenrivio.anytrans.cmodel.audio.CAudioModel;
import com.zenrivio.anytrans.cmodel.common.MediaThumbnail;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.eventbus.MusicPlayEventMessage;
import com.zenrivio.anytrans.eventbus.MusicPlayFloatEventMessage;
import com.zenrivio.anytrans.googlefirebase.FirebaseClient;
import com.zenrivio.anytrans.play.audio.AudioPlayProxy;
import com.zenrivio.anytrans.play.audio.PlayManager;
import com.zenrivio.anytrans.play.audio.listener.OnAudioControListener;
import com.zenrivio.anytrans.play.audio.listener.ProgressCallback;
import com.zenrivio.anytrans.util.BitmapSamper;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.activity.BaseActivity;
import com.zenrivio.anytrans.view.customcontrol.CircleImageView;
import com.zenrivio.anytrans.view.play.audioplayview.AudioControllerView;
import com.zenrivio.anytrans.viewmodel.manager.AudioViewData;
import com.elmevio.floatingview.FloatingView;

import java.util.List;
import java.util.Objects;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import misavik.util.CloudCheckUtil;

public class PlayAudioActivity extends BaseActivity implements ProgressCallback {
    private static final String TAG = PlayAudioActivity.class.getName();
    private AudioControllerView audioControllerView;
    private RecyclerView audioListView;
    private TextView closeAudioTex;
    private ImageView bottomShadow;
    private TextView playPatternTex;
    private TextView titleTex;
    private ImageView backImg;

    private Guideline playListLocateGuideLine;
    private AudioPlayListAdapter audioPlayListAdapter;
    /**
     * True while the playlist is raised or rising; a tap on the transparent background lowers the
     * list only while this is set.
     */
    private boolean playListUp;
    private View transparentBg;
    private AudioPlayProxy audioPlayProxy;

    /**
     * Set only when a removal empties the playlist, and cleared at the start of every updateView
     * call, so the latest event decides which path onDestroy takes.
     */
    private boolean outAudioPlay; //退出播放了
    private TextView singerTxt;
    private LoadingDailog dialog;
    private CircleImageView ivRevolve;
    private ObjectAnimator rotateAnimation;
    /**
     * Written by the rotation update listener and read only when the animator is built, so the
     * first value of 0 gives a first turn from -360 to 0 degrees.
     */
    private float currentAnimatorValue = 0.0f; //动画执行到的位置
    private ImageView frostedGlass; // 毛玻璃
    /**
     * Set before each async cover load, so a repeat of the same non-empty URL is skipped even if
     * that earlier load returned no bitmap.
     */
    private String lastThumbnailUrl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.audio_player_activity);
        // initData must run first because initView's readPlayRuler and adapter setup both call
        // audioPlayProxy.
        initData();
        initView();
        // Registered after the views exist, since onEvent writes straight into them.
        EventBus.getDefault().register(this);

        //获取从列表启动是传递的歌曲信息
        int positon = getIntent().getIntExtra("position", -1);
        // -1 means the screen opened without a chosen track, so the proxy's current song is shown
        // as it is.
        if (positon != -1) {
            List<AudioViewData> playList = audioPlayProxy.getPlaylist();
            if (playList == null || playList.size() == 0) {
                LogMessagerUtil.logERROR(TAG, "play list is null or size is 0");
                // This early return also skips the first updateView and the analytics event.
                return;
            }
            // Every other entry is reset to STATE_IDLE before skipPlay; for example, position 2 of
            // 5 resets rows 0, 1, 3 and 4.
            for (int i = 0; i < playList.size(); i++) {
                if (i != positon) {
                    playList.get(i).setPlayState(PlayManager.STATE_IDLE);
                }
            }
            audioPlayProxy.skipPlay(positon);
        }
        AudioViewData current = audioPlayProxy.getCurrentSong();
        // Cloud tracks get a non-cancelable loading dialog that onPlayStateChanged dismisses once
        // the state reaches STATE_PLAYING.
        if (current != null && CloudCheckUtil.isCloudFile(current.getUrl())) {
            dialog = new LoadingDailog.Builder(this)
                    .setMessage(getResources().getString(R.string.loading_dialog))
                    .setCancelable(false)
                    .setCancelOutside(true)
                    .create();
            dialog.show();
        }
        if (current != null) {
            // remove is false here, so the full refresh runs for the track the proxy already
            // holds.
            updateView(current, false);
        }
        FirebaseClient.send("preview_music_continue_playing");
    }

    private void initData() {
        this.audioPlayProxy = new AudioPlayProxy();

    }

    private void initView() {
        ivRevolve = findViewById(R.id.iv_revolve);
        audioControllerView = findViewById(R.id.audio_controller);
        audioListView = findViewById(R.id.audio_paly_list);
        playListLocateGuideLine = findViewById(R.id.audio_play_list_locatie_line);
        closeAudioTex = findViewById(R.id.close_audio_playlist);
        bottomShadow = findViewById(R.id.iv_shadow_in_manager);
        playPatternTex = findViewById(R.id.play_pattern_des);
        titleTex = findViewById(R.id.audio_title);
        backImg = findViewById(R.id.back);
        transparentBg = findViewById(R.id.audio_play_transparent_bg);
        frostedGlass = findViewById(R.id.frosted_glass);
        singerTxt = findViewById(R.id.singer);
        setRecyleviewLayoutManager();
        readPlayRuler();
        audioControllerView.setOnAudioControListener(new OnAudioControListener() {
            @Override
            public void onChangedPlayRuler(int ruler) {
                saveRuler(ruler);
                changeRulerView(ruler);
            }

            @Override
            public void onPrevious() {
                audioPlayProxy.previous();
            }

            @Override
            public void onNext() {
                audioPlayProxy.next();
            }

            @Override
            public void onShowPlayList() {
                controlPlayListAnimate(true);
                showShadow(true);
            }

            @Override
            public void playOrPause() {
                audioPlayProxy.playOrpause();
            }
        });
        setListener();
    }

    /**
     * Defaults to mode 0 when nothing is stored and applies it to label, controller view and
     * proxy, so all three agree before any user change.
     */
    private void readPlayRuler() {
        SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        int ruler = sp.getInt("ruler", 0);
        changeRulerView(ruler);
        audioControllerView.changeRulerView(ruler);
        audioPlayProxy.setRule(ruler);
    }

    /**
     * EventBus delivers this on the main thread, so updateView may touch views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MusicPlayEventMessage event) {
        updateView(event.getAudioViewData(), event.isRemoved());
    }

    /**
     * With remove set, the activity finishes once the proxy's playlist is empty and otherwise only
     * the list is redrawn; title, cover and play state are left as they were.
     */
    private void updateView(AudioViewData current, boolean remove) {
        outAudioPlay = false;
        if (current == null) {
            return;
        }
        if (remove) {
            if (audioPlayProxy.playListIsEmpty()) {
                outAudioPlay = true;
                finish();
            }
            audioPlayListAdapter.notifyDataSetChanged();
            return;
        }
        titleTex.setText(current.getName());
        // The artist label changes only for a non-empty artist without that marker text; otherwise
        // the previous artist stays on screen.
        if (!TextUtils.isEmpty(current.getArtist()) && !current.getArtist().contains("unkonwn"))
            singerTxt.setText(current.getArtist());
        //加载封面
        loadIcon(current.getThumbnailUrl());
        // The proxy returns -1 when there is no current position, and then no scroll happens.
        int currentPosition = audioPlayProxy.getCurrentSongPosition();
        if (currentPosition != -1) {
            audioListView.smoothScrollToPosition(currentPosition);
        }
        audioPlayListAdapter.notifyDataSetChanged();
        onPlayStateChanged(current);
    }

    /**
     * STATE_ERROR and STATE_INITIALIZED leave the disc and button unchanged, STATE_PLAYING starts
     * or resumes the spin, and every other state pauses it and shows the paused button.
     */
    private void onPlayStateChanged(AudioViewData data) {
        int state = data.getPlayState();
        switch (state) {
            case PlayManager.STATE_ERROR:
            case PlayManager.STATE_INITIALIZED:
                // 不处理
                break;
            case PlayManager.STATE_PLAYING:
                //开始播放
                startAnimate();
                if (this.dialog != null && this.dialog.isShowing()) {
                    this.dialog.dismiss();
                }
                audioControllerView.changePlayView(true);
                break;
            default:
                //播放停止
                pasueAnimate();
                audioControllerView.changePlayView(false);
                break;
        }
    }

    /**
     * The close text and the background tap both lower the list and disable the close text until
     * the next raise re-enables it.
     */
    private void setListener() {
        closeAudioTex.setOnClickListener(view -> {
            controlPlayListAnimate(false);
            closeAudioTex.setClickable(false);
        });
        backImg.setOnClickListener(v -> finish());
        transparentBg.setOnClickListener(view -> {
            if (playListUp) {
                closeAudioTex.setClickable(false);
                controlPlayListAnimate(false);
            }
        });
        playPatternTex.setOnClickListener(v -> changeRuler());
    }

    /**
     * Pausing keeps the animator and its angle, so a later startAnimate resumes from the same
     * spot; before the first start this does nothing.
     */
    private void pasueAnimate(){
        if (rotateAnimation != null) {
            rotateAnimation.pause();
        }
    }

    /**
     * Builds the endless linear rotation only once, one full turn every 20 seconds; later calls
     * just resume it.
     */
    private void startAnimate(){
        if (rotateAnimation != null) {
            rotateAnimation.resume();
            return;
        }
        rotateAnimation = ObjectAnimator.ofFloat(ivRevolve, "rotation", currentAnimatorValue - 360, currentAnimatorValue);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(20 * 1000);
        rotateAnimation.setRepeatCount(ValueAnimator.INFINITE);
        rotateAnimation.addUpdateListener(animation -> {
            currentAnimatorValue = (float) animation.getAnimatedValue();
        });
        rotateAnimation.start();
    }

    /**
     * Updates the proxy first, then writes the mode asynchronously with apply under the key that
     * readPlayRuler reads.
     */
    private void saveRuler(int ruler) {
        audioPlayProxy.setRule(ruler);
        SharedPreferences sp = getSharedPreferences(getPackageName(), MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt("ruler", ruler);
        edit.apply();
    }

    /**
     * Steps the controller's mode from 0 to 1 to 2 and back to 0; any other value is left as it is
     * but is still saved and redrawn.
     */
    private void changeRuler() {
        if (audioControllerView.playRule == 0) {
            audioControllerView.playRule = 1;
        } else if (audioControllerView.playRule == 1) {
            audioControllerView.playRule = 2;
        } else if (audioControllerView.playRule == 2) {
            audioControllerView.playRule = 0;
        }
        saveRuler(audioControllerView.playRule);
        changeRulerView(audioControllerView.playRule);
        audioControllerView.changeRulerView(audioControllerView.playRule);
    }

    /**
     * 2 selects the shuffle icon and label, 0 the cycle ones, and 1 or any other value the single
     * ones; the icon is given bounds at its minimum size because setCompoundDrawables draws
     * nothing without them.
     */
    private void changeRulerView(int ruler) {
        Drawable drawable;
        switch (ruler) {
            case 2:
                drawable = getResources().getDrawable(R.mipmap.music_play_random_black);
                playPatternTex.setText(R.string.audio_shuffle);
                break;
            case 0:
                drawable = getResources().getDrawable(R.mipmap.music_play_list_black);
                playPatternTex.setText(R.string.audio_cycle);
                break;
            default:
                drawable = getResources().getDrawable(R.mipmap.music_play_single_black);
                playPatternTex.setText(R.string.audio_single);
                break;
        }
        if (drawable != null) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            playPatternTex.setCompoundDrawables(drawable, null, null, null);
        }
    }

    /**
     * Called only between onResume and onPause, while this activity is registered with the proxy.
     */
    @Override
    public void onProgress(int current, long duration) {
        audioControllerView.updateProgress(current, duration);
    }

    /**
     * A normal close posts a show request for the floating player; when the last track was
     * removed, the proxy removes the task bar entry instead.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (rotateAnimation != null) {
            rotateAnimation.cancel();
        }
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        if (!outAudioPlay) {
            MusicPlayFloatEventMessage event = new MusicPlayFloatEventMessage();
            event.setShow(true);
            EventBusSendMsg.post(event);
        } else {
            audioPlayProxy.removeTaskBar();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registering here and unregistering in onPause limits progress updates to the time the
        // screen is in front.
        audioPlayProxy.registerProgressCallback(this);
        FloatingView.get().getView().pauseWindow();
    }

    @Override
    protected void onPause() {
        super.onPause();
        audioPlayProxy.unregisterProgressCallback(this);
    }

    /**
     * One-column grid over the proxy's playlist; row taps and removals go straight to the proxy.
     */
    private void setRecyleviewLayoutManager() {
        GridLayoutManager manager = new GridLayoutManager(this, 1);
        audioListView.setLayoutManager(manager);
        audioPlayListAdapter = new AudioPlayListAdapter(this, audioPlayProxy.getPlaylist()) {
            @Override
            public void plistListPlayCallback(int position) {
                audioPlayProxy.skipPlay(position);
            }

            @Override
            public void removeCallback(AudioViewData audioItem) {
                audioPlayProxy.removeItemFormPlaylist(audioItem);
            }
        };
        audioListView.setAdapter(audioPlayListAdapter);
        //为了避免变更条目被刷新动画覆盖
        ((SimpleItemAnimator) Objects.requireNonNull(audioListView.getItemAnimator())).setSupportsChangeAnimations(false);
    }

    /**
     * The close text and bottom shadow always share visibility, and INVISIBLE keeps their layout
     * space.
     */
    private void showShadow(boolean show) {
        if (show) {
            closeAudioTex.setVisibility(View.VISIBLE);
            bottomShadow.setVisibility(View.VISIBLE);
        } else {
            closeAudioTex.setVisibility(View.INVISIBLE);
            bottomShadow.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Raising moves the guideline from 100% to 41.9% of the parent over 500 ms and then scrolls to
     * the current song; lowering runs the reverse and hides the shadow only at the end, so it
     * stays visible while the list slides down.
     */
    private void controlPlayListAnimate(boolean up) {
        //控制下播放列表的动画
        if (up) {
            //播放列表弹起
            playListUp = true;
            ValueAnimator animator = ValueAnimator.ofFloat(1.0f, 0.419f);
            animator.setInterpolator(new LinearInterpolator());
            animator.setDuration(500).start();
            animator.addUpdateListener(animation -> {
                float value = (float) animation.getAnimatedValue();
                playListLocateGuideLine.setGuidelinePercent(value);
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    int position = audioPlayProxy.getCurrentSongPosition();
                    if (position != -1) {
                        audioListView.smoothScrollToPosition(position);
                    }
                }
            });
            // Re-enables the close text that lowering disabled.
            closeAudioTex.setClickable(true);
        } else {
            //收回播放列表
            playListUp = false;
            ValueAnimator animator = ValueAnimator.ofFloat(0.419f, 1.0f);
            animator.setDuration(500).start();
            animator.setInterpolator(new LinearInterpolator());
            animator.addUpdateListener(animation -> {
                float value = (float) animation.getAnimatedValue();
                playListLocateGuideLine.setGuidelinePercent(value);
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    showShadow(false);
                }
            });
        }
    }


    private void loadIcon(String url) {
        if (!TextUtils.isEmpty(lastThumbnailUrl) && lastThumbnailUrl.equals(url)) {
            return;
        }
        lastThumbnailUrl = url;
        CAudioModel cAudioModel = new CAudioModel();
        // Decodes a 320x320 cover asynchronously; the callback changes views, so any exception in
        // it is caught and logged.
        new MediaThumbnail().loadAsync(cAudioModel, url, 320, 320, (bitmap) -> {
            try {
                if (bitmap != null) {
                    ivRevolve.setImageBitmap(bitmap);
                    final byte[] bytes = BitmapSamper.Bitmap2Bytes(bitmap);
                    if (bytes != null) {
                        // The backdrop fades from 1 to 0.1 over 600 ms, then gets the blurred
                        // bytes from Glide when the fade ends and fades back to 1 over 400 ms.
                        ObjectAnimator fadeAnimator = ObjectAnimator.ofFloat(frostedGlass, "alpha", 1f, 0.1f).setDuration(600);
                        fadeAnimator.addListener(new AnimatorListenerImp(PlayAudioActivity.this) {
                                    @Override
                                    public void onAnimationEnd(Animator animation) {
                                        try {
                                            Glide.with(mContext).load(bytes).
                                                    transform(new BlurTransformation(25,0))
                                                    .into(frostedGlass);
                                            ObjectAnimator.ofFloat(frostedGlass, "alpha", 0.1f, 1f).setDuration(400).start();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                            LogMessagerUtil.error(getClass(),"IllegalArgumentException: You cannot start a load for a destroyed activity");
                                        }

                                    }
                                });
                        fadeAnimator.start();
                    }
                } else {
                    // With no bitmap, the disc and the backdrop fall back to built-in images.
                    ivRevolve.setImageResource(R.mipmap.music_cd);
                    frostedGlass.setImageResource(R.drawable.audio_play_big_background);
                }
            } catch (Exception ex) {
                LogMessagerUtil.logERROR(TAG, "load music cover ex:" + ex.getMessage());
            }
        });
    }

    /**
     * No-op listener that carries a Context into anonymous subclasses, where it serves as the
     * Glide owner for the backdrop load.
     */
    protected class AnimatorListenerImp implements Animator.AnimatorListener {
        protected Context mContext;

        AnimatorListenerImp(Context context) {
            mContext = context;
        }

        @Override
        public void onAnimationStart(Animator animation) {

        }

        @Override
        public void onAnimationEnd(Animator animation) {

        }

        @Override
        public void onAnimationCancel(Animator animation) {

        }

        @Override
        public void onAnimationRepeat(Animator animation) {

        }
    }
}
