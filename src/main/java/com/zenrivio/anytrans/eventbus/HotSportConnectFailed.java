/*
 * Carries no data; posting an instance is itself the whole signal.
 */
package com.zenrivio.anytrans.eventbus;

public class HotSportConnectFailed {
}
