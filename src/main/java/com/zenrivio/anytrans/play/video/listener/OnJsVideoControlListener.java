/*
 * Implements all four OnVideoControlListener callbacks with empty bodies, so back, start-play,
 * full-screen and retry events do nothing unless a subclass overrides them.
 */
package com.zenrivio.anytrans.play.video.listener;

public class OnJsVideoControlListener implements OnVideoControlListener {
    /**
     * 返回键监听
     */
    public void onBack() {

    }

    /**
     * 开始播放
     */
    public void onStartPlay() {

    }

    /**
     * 全屏监听
     */
    public void onFullScreen() {

    }

    /**
     * 重试监听
     */
    public void onRetry(int resolution) {

    }
}
