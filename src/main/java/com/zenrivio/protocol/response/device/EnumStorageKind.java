/*
 * Storage kinds: internal memory, an SD card, or a secondary SD card.
 */
package com.zenrivio.protocol.response.device;

public enum EnumStorageKind
{
    INTERNAL, SDCARD, SECONDARYSDCARD
}
