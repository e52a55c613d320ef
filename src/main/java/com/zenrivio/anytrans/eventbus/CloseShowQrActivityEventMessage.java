package com.zenrivio.anytrans.eventbus;

/**
 * Marker that asks the QR code screen to close.
 */
public class CloseShowQrActivityEventMessage {
}
