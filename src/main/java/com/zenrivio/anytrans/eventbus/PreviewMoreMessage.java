package com.zenrivio.anytrans.eventbus;

/**
 * Asks to preview the files of a transfer session, starting at position.
 */
public class PreviewMoreMessage {
    private String sessionId;
    private int position;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
