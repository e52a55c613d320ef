/*
 * Bundles playback state for subscribers: a playing flag, the AudioViewData to display, and
 * show-window and removed flags. All are false or null until set. When posted through
 * EventBusSendMsg, its AudioViewData goes to the floating view, if one exists, before subscribers
 * are notified.
 */
package com.zenrivio.anytrans.eventbus;

import com.zenrivio.anytrans.viewmodel.manager.AudioViewData;

public class MusicPlayEventMessage {
    private boolean playing;
    private AudioViewData audioViewData;
    private boolean showPlayWindow;
    private boolean removed;

    public boolean isPlaying() {
        return playing;
    }

    public void setPlaying(boolean playing) {
        this.playing = playing;
    }

    public AudioViewData getAudioViewData() {
        return audioViewData;
    }

    public void setAudioViewData(AudioViewData audioViewData) {
        this.audioViewData = audioViewData;
    }

    public boolean isShowPlayWindow() {
        return showPlayWindow;
    }

    public void setShowPlayWindow(boolean showPlayWindow) {
        this.showPlayWindow = showPlayWindow;
    }

    public boolean isRemoved() {
        return removed;
    }

    public void setRemoved(boolean removed) {
        this.removed = removed;
    }
}
