package com.zenrivio.anytrans.play.audio.listener;

/**
 * Receives the play position of the current track, in milliseconds, with the track's duration.
 */
public interface ProgressCallback {
    void onProgress(int current, long duration);
}
