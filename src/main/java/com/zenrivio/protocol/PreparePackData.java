package com.zenrivio.protocol;

/**
 * Reply to a pre-pack request: the session id under which the items to pack were stored.
 */
public class PreparePackData {
    private String sessionId;

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
