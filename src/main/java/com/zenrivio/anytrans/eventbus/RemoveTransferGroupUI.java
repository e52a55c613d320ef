package com.zenrivio.anytrans.eventbus;

/**
 * Marker that asks the transfer screens to drop a group from the list.
 */
public class RemoveTransferGroupUI {
}
