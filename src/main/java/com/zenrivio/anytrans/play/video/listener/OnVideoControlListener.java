/*
 * Callbacks for user actions on the video controls: back, start, full screen and retry.
 */
package com.zenrivio.anytrans.play.video.listener;

public interface OnVideoControlListener {
    void onBack();

    void onStartPlay();

    void onFullScreen();

    void onRetry(int resolution);
}
