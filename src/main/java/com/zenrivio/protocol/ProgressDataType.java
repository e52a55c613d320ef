package com.zenrivio.protocol;

/**
 * Three values, send, receive and title, classify a progress entry.
 */
public enum ProgressDataType {
    send,
    receive,
    title
}
