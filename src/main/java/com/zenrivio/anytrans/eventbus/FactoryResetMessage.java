package com.zenrivio.anytrans.eventbus;

/**
 * Marker that asks for the device administrator to be activated for a factory reset.
 */
public class FactoryResetMessage {
}
