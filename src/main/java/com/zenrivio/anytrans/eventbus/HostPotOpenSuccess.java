package com.zenrivio.anytrans.eventbus;

/**
 * Marker: the hotspot is open.
 */
public class HostPotOpenSuccess {
}
