package com.zenrivio.anytrans.eventbus;

/**
 * The user's answer to pairing with a nearby device over the hotspot: true to pair.
 */
public class HotSportPair {
    private boolean pair;

    public HotSportPair(boolean pair) {
        this.pair = pair;
    }
}
