package com.zenrivio.anytrans.eventbus;

/**
 * Marker event about the cloud accounts, delivered only to current subscribers.
 */
public class CloudUserMessage {
}
