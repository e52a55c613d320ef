package com.zenrivio.anytrans.play.audio.listener;

public interface OnAudioControListener {
}
