package com.zenrivio.anytrans.eventbus;

/**
 * Marker that asks the other side to open the hotspot instead.
 */
public class ReverseHotSport {
}
