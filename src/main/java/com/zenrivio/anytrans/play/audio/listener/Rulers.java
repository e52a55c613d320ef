package com.zenrivio.anytrans.play.audio.listener;

/**
 * The order in which the playlist is played.
 */
public enum Rulers {
    RULER_LIST_LOOP,
    RULER_SINGLE_LOOP,
    RULER_RANDOM
}
