/*
 * Callbacks that report an android MediaPlayer's completion, errors, size, preparation and
 * buffering, plus loading and state changes.
 */
package com.zenrivio.anytrans.play.video.listener;

import android.media.MediaPlayer;

public interface OnVideoCallback {
    void onCompletion(MediaPlayer mp);

    void onError(MediaPlayer mp, int what, int extra);

    void onVideoSizeChanged(MediaPlayer mp, int width, int height);

    void onPrepared(MediaPlayer mp);

    void onBufferingUpdate(MediaPlayer mp, int percent);

    void onLoadingChanged(boolean isLoading);

    /**
     * The state is a bare int whose values are not defined here.
     */
    void onStateChanged(int state);
}
