package com.zenrivio.anytrans.util;

/**
 * A preference key and the time (ms) it was saved at.
 */
public class SaveTimeLimit {
    private String key;
    private long time;

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
