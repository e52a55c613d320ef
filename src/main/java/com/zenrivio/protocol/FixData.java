package com.zenrivio.protocol;

/**
 * State of one chunk of a chunked cloud upload. frist and last mark the first and last chunk,
 * offset is the byte count already sent, sessionId the upload session from the first reply, and
 * apiArg and address are filled in by the caller for each chunk.
 */
public class FixData {
    private boolean frist;
    private boolean last;
    private long offset;
    private String sessionId;
    private String apiArg;
    private String address;

    public boolean isFrist() {
        return frist;
    }

    public void setFrist(boolean frist) {
        this.frist = frist;
    }

    public boolean isLast() {
        return last;
    }

    public void setLast(boolean last) {
        this.last = last;
    }

    public long getOffset() {
        return offset;
    }

    public void setOffset(long offset) {
        this.offset = offset;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getApiArg() {
        return apiArg;
    }

    public void setApiArg(String apiArg) {
        this.apiArg = apiArg;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }
}
