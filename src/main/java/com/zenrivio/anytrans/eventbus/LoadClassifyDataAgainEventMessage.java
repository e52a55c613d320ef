package com.zenrivio.anytrans.eventbus;

/**
 * Marker that asks the explore page to count its categories again.
 */
public class LoadClassifyDataAgainEventMessage {
}
