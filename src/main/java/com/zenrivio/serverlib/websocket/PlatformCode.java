/*
 * Kinds of peer a NotifyConnectData can be tagged with through setPlatform.
 */
package com.zenrivio.serverlib.websocket;

public enum PlatformCode {
    web,
    client,
    phone
}
