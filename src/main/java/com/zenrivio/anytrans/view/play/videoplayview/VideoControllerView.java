package com.zenrivio.anytrans.view.play.videoplayview;

import android.content.Context;
import android.content.res.Configuration;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.bean.IVideoInfo;
import com.zenrivio.anytrans.play.video.VideoMediaPlayer;
import com.zenrivio.anytrans.play.video.listener.OnVideoControlListener;
import com.zenrivio.anytrans.util.NetworkUtils;
import com.zenrivio.anytrans.util.StringUtils;

/**
 * Controls drawn over the video: title bar with back, bottom bar with play/pause, seek bar, times
 * and full screen, and an error box with retry. The bars hide themselves after a few seconds.
 * The seek bar runs 0..1000, per-mille of the duration.
 */
public class VideoControllerView extends FrameLayout {

    private static final int DEFAULT_SHOW_TIME = 3000;

    private View controllerTitle;
    private View controllerBottom;
    private View controllerError;
    private TextView videoTitle;
    private ImageView playerPause;
    private ImageView fullScreen;
    private TextView playerProgress;
    private TextView playerDuration;
    private SeekBar playerSeekBar;
    private TextView errorInfo;

    private VideoMediaPlayer mediaPlayer;
    private OnVideoControlListener onVideoControlListener;

    private boolean isShowing;
    private boolean isDragging;
    private int retryCount;
    private long draggingProgress;

    private final Runnable fadeOut = this::hide;

    private final Runnable showProgress = new Runnable() {
        @Override
        public void run() {
            int pos = setProgress();
            if (!isDragging && isShowing && mediaPlayer != null && mediaPlayer.isPlaying()) {
                postDelayed(showProgress, 1000 - (pos % 1000));
            }
        }
    };

    private final SeekBar.OnSeekBarChangeListener seekListener = new SeekBar.OnSeekBarChangeListener() {
        @Override
        public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
            if (!fromUser || mediaPlayer == null) {
                return;
            }
            draggingProgress = (long) mediaPlayer.getDuration() * progress / 1000L;
            playerProgress.setText(StringUtils.stringForTime((int) draggingProgress));
        }

        @Override
        public void onStartTrackingTouch(SeekBar bar) {
            isDragging = true;
            if (mediaPlayer != null) {
                draggingProgress = mediaPlayer.getCurrentPosition();
            }
            removeCallbacks(showProgress);
            removeCallbacks(fadeOut);
        }

        @Override
        public void onStopTrackingTouch(SeekBar bar) {
            isDragging = false;
            if (mediaPlayer != null) {
                mediaPlayer.seekTo((int) draggingProgress);
            }
            show();
        }
    };

    public VideoControllerView(Context context) {
        super(context);
        init();
    }

    public VideoControllerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public VideoControllerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.video_media_controller, this);

        controllerTitle = findViewById(R.id.video_controller_title);
        videoTitle = controllerTitle.findViewById(R.id.video_title);
        controllerTitle.findViewById(R.id.video_back).setOnClickListener(v -> {
            if (onVideoControlListener != null) {
                onVideoControlListener.onBack();
            }
        });

        controllerBottom = findViewById(R.id.video_controller_bottom);
        playerPause = controllerBottom.findViewById(R.id.player_pause);
        playerPause.setOnClickListener(v -> doPauseResume());
        playerProgress = controllerBottom.findViewById(R.id.player_progress);
        playerDuration = controllerBottom.findViewById(R.id.player_duration);
        playerSeekBar = controllerBottom.findViewById(R.id.player_seek_bar);
        playerSeekBar.setMax(1000);
        playerSeekBar.setOnSeekBarChangeListener(seekListener);
        fullScreen = controllerBottom.findViewById(R.id.video_full_screen);
        fullScreen.setOnClickListener(v -> {
            if (onVideoControlListener != null) {
                onVideoControlListener.onFullScreen();
            }
        });

        controllerError = findViewById(R.id.video_controller_error);
        errorInfo = controllerError.findViewById(R.id.video_error_info);
        controllerError.findViewById(R.id.video_error_retry).setOnClickListener(v -> retry());

        hide();
    }

    public void setMediaPlayer(VideoMediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        updatePausePlay();
    }

    public void setOnVideoControlListener(OnVideoControlListener onVideoControlListener) {
        this.onVideoControlListener = onVideoControlListener;
    }

    public void setVideoInfo(IVideoInfo videoInfo) {
        videoTitle.setText(videoInfo.getVideoTitle());
    }

    /**
     * Starts playback through the listener; a network video with no connection shows the error box
     * instead.
     */
    public void playvideo() {
        if (mediaPlayer != null && isNetPath(mediaPlayer.getPath()) && !NetworkUtils.isNetworkConnected(getContext())) {
            showError(getResources().getString(R.string.no_internet));
            return;
        }
        hideErrorView();
        if (onVideoControlListener != null) {
            onVideoControlListener.onStartPlay();
        }
    }

    private void retry() {
        retryCount++;
        if (onVideoControlListener != null) {
            onVideoControlListener.onRetry(retryCount);
        }
        playvideo();
    }

    public void show() {
        if (controllerError.getVisibility() == VISIBLE) {
            return;
        }
        isShowing = true;
        controllerTitle.setVisibility(VISIBLE);
        controllerBottom.setVisibility(VISIBLE);
        updatePausePlay();
        updateFullScreen();
        removeCallbacks(showProgress);
        post(showProgress);
        removeCallbacks(fadeOut);
        postDelayed(fadeOut, DEFAULT_SHOW_TIME);
    }

    public void hide() {
        isShowing = false;
        removeCallbacks(showProgress);
        removeCallbacks(fadeOut);
        controllerTitle.setVisibility(GONE);
        controllerBottom.setVisibility(GONE);
    }

    public void toggleDisplay() {
        if (isShowing) {
            hide();
        } else {
            show();
        }
    }

    private void doPauseResume() {
        if (mediaPlayer == null) {
            return;
        }
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        } else {
            mediaPlayer.start();
        }
        show();
    }

    public void updatePausePlay() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            playerPause.setImageResource(R.mipmap.video_play_pause);
        } else {
            playerPause.setImageResource(R.mipmap.video_play_start);
        }
    }

    private void updateFullScreen() {
        boolean landscape = getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
        fullScreen.setImageResource(landscape ? R.mipmap.video_player_narrow : R.mipmap.video_player_enlarge);
    }

    private int setProgress() {
        if (mediaPlayer == null || isDragging) {
            return 0;
        }
        int position = mediaPlayer.getCurrentPosition();
        int duration = mediaPlayer.getDuration();
        if (duration > 0) {
            playerSeekBar.setProgress((int) (position * 1000L / duration));
        }
        playerProgress.setText(StringUtils.stringForTime(position));
        playerDuration.setText(StringUtils.stringForTime(duration));
        return position;
    }

    /**
     * @param isNetChanged true when called for a connectivity change, false after a player error
     * @param path         the video being played
     */
    public void checkShowError(boolean isNetChanged, String path) {
        boolean netPath = isNetPath(path);
        if (isNetChanged) {
            if (!netPath) {
                return;
            }
            if (NetworkUtils.isNetworkConnected(getContext())) {
                if (controllerError.getVisibility() == VISIBLE) {
                    playvideo();
                }
            } else {
                showError(getResources().getString(R.string.no_internet));
            }
            return;
        }
        if (netPath && !NetworkUtils.isNetworkConnected(getContext())) {
            showError(getResources().getString(R.string.no_internet));
        } else {
            showError(getResources().getString(R.string.video_player_error_info));
        }
    }

    private void showError(String message) {
        hide();
        updatePausePlay();
        errorInfo.setText(message);
        controllerError.setVisibility(VISIBLE);
    }

    public void hideErrorView() {
        controllerError.setVisibility(GONE);
    }

    private static boolean isNetPath(String path) {
        return path != null && (path.startsWith("http://") || path.startsWith("https://"));
    }

    /**
     * The controls have no screen lock, so gestures are never locked out.
     */
    public boolean isLock() {
        return false;
    }

    public void release() {
        removeCallbacks(showProgress);
        removeCallbacks(fadeOut);
    }
}
