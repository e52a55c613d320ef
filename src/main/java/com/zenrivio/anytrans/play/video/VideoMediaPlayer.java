package com.zenrivio.anytrans.play.video;

import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.text.TextUtils;
import android.view.SurfaceHolder;

import com.zenrivio.anytrans.play.video.listener.OnVideoCallback;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;

/**
 * A MediaPlayer for one video path, shown on a SurfaceHolder. openVideo prepares the path
 * asynchronously; the listener gets the player events, loading changes while preparing or
 * buffering, and onStateChanged(1) when playback starts, onStateChanged(0) when it pauses or ends.
 */
public class VideoMediaPlayer {
    private static final String TAG = VideoMediaPlayer.class.getName();

    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_PLAYBACK_COMPLETED = 5;

    private MediaPlayer player;
    private SurfaceHolder surfaceHolder;
    private OnVideoCallback onPlayerListener;
    private String path;
    private int currentState = STATE_IDLE;

    public void setSurfaceHolder(SurfaceHolder surfaceHolder) {
        this.surfaceHolder = surfaceHolder;
        if (player != null) {
            player.setDisplay(surfaceHolder);
        }
    }

    public void setOnPlayerListener(OnVideoCallback onPlayerListener) {
        this.onPlayerListener = onPlayerListener;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }

    public MediaPlayer getPlayer() {
        return player;
    }

    /**
     * Drops any player and prepares a new one for the path.
     */
    public void openVideo() {
        if (TextUtils.isEmpty(path)) {
            return;
        }
        release();
        try {
            player = new MediaPlayer();
            player.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MOVIE)
                    .build());
            player.setOnPreparedListener(mp -> {
                currentState = STATE_PREPARED;
                if (onPlayerListener != null) {
                    onPlayerListener.onLoadingChanged(false);
                    onPlayerListener.onPrepared(mp);
                }
            });
            player.setOnVideoSizeChangedListener((mp, width, height) -> {
                if (onPlayerListener != null && width > 0 && height > 0) {
                    onPlayerListener.onVideoSizeChanged(mp, width, height);
                }
            });
            player.setOnCompletionListener(mp -> {
                currentState = STATE_PLAYBACK_COMPLETED;
                if (onPlayerListener != null) {
                    onPlayerListener.onStateChanged(0);
                    onPlayerListener.onCompletion(mp);
                }
            });
            player.setOnErrorListener((mp, what, extra) -> {
                currentState = STATE_ERROR;
                if (onPlayerListener != null) {
                    onPlayerListener.onLoadingChanged(false);
                    onPlayerListener.onStateChanged(0);
                    onPlayerListener.onError(mp, what, extra);
                }
                return true;
            });
            player.setOnBufferingUpdateListener((mp, percent) -> {
                if (onPlayerListener != null) {
                    onPlayerListener.onBufferingUpdate(mp, percent);
                }
            });
            player.setOnInfoListener((mp, what, extra) -> {
                if (onPlayerListener != null) {
                    if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
                        onPlayerListener.onLoadingChanged(true);
                    } else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
                        onPlayerListener.onLoadingChanged(false);
                    }
                }
                return false;
            });
            player.setDataSource(path);
            if (surfaceHolder != null) {
                player.setDisplay(surfaceHolder);
            }
            player.setScreenOnWhilePlaying(true);
            player.prepareAsync();
            currentState = STATE_PREPARING;
            if (onPlayerListener != null) {
                onPlayerListener.onLoadingChanged(true);
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "open video ex:" + e.getMessage());
            currentState = STATE_ERROR;
            if (onPlayerListener != null) {
                onPlayerListener.onLoadingChanged(false);
                onPlayerListener.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
            }
        }
    }

    public void start() {
        if (isInPlaybackState()) {
            player.start();
            currentState = STATE_PLAYING;
            if (onPlayerListener != null) {
                onPlayerListener.onStateChanged(1);
            }
        }
    }

    public void pause() {
        if (isInPlaybackState() && player.isPlaying()) {
            player.pause();
            currentState = STATE_PAUSED;
            if (onPlayerListener != null) {
                onPlayerListener.onStateChanged(0);
            }
        }
    }

    /**
     * Ends playback and frees the player.
     */
    public void stop() {
        if (player == null) {
            return;
        }
        boolean wasPlaying = currentState == STATE_PLAYING;
        release();
        if (wasPlaying && onPlayerListener != null) {
            onPlayerListener.onStateChanged(0);
        }
    }

    /**
     * Frees the player, ready for a new path.
     */
    public void reset() {
        stop();
    }

    public void seekTo(int position) {
        if (isInPlaybackState()) {
            player.seekTo(position);
        }
    }

    public boolean isPlaying() {
        return isInPlaybackState() && player.isPlaying();
    }

    public int getCurrentPosition() {
        if (isInPlaybackState()) {
            return player.getCurrentPosition();
        }
        return 0;
    }

    public int getDuration() {
        if (isInPlaybackState()) {
            return player.getDuration();
        }
        return 0;
    }

    private boolean isInPlaybackState() {
        return player != null && currentState != STATE_ERROR && currentState != STATE_IDLE
                && currentState != STATE_PREPARING;
    }

    private void release() {
        if (player != null) {
            try {
                player.reset();
                player.release();
            } catch (Exception e) {
                LogMessagerUtil.logERROR(TAG, "release video player ex:" + e.getMessage());
            }
            player = null;
        }
        currentState = STATE_IDLE;
    }
}
