package com.zenrivio.anytrans.play.audio.listener;

/**
 * The buttons of the audio controller. ruler: 0 list loop, 1 single loop, 2 random.
 */
public interface OnAudioControListener {
    void onChangedPlayRuler(int ruler);

    void onPrevious();

    void onNext();

    void onShowPlayList();

    void playOrPause();
}
