/*
 * Keeps one process-wide registry of OkHttp calls keyed by string, so a caller can later look up,
 * forget or cancel a request by its key. The backing ConcurrentHashMap lets the methods be called
 * from several threads.
 */
package com.zenrivio.clientlib;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Call;

public class RequestCallManaer {
    private volatile static RequestCallManaer instance;

    /**
     * Double-checked locking: the volatile field makes the unlocked first check see a fully built
     * instance, and the check inside the lock stops two threads from both creating one.
     */
    public static RequestCallManaer getInstance() {
        if (instance == null) {
            synchronized (RequestCallManaer.class) {
                if (instance == null) {
                    instance = new RequestCallManaer();
                }
            }
        }
        return instance;
    }

    private Map<String, Call> calls;

    private RequestCallManaer() {
        calls = new ConcurrentHashMap<>();
    }

    public void put(String keyCode, Call call) {
        if (keyCode != null && call != null) {
            calls.put(keyCode, call);
        }
    }

    public void remove(String keyCode) {
        if (keyCode == null || "".equals(keyCode)) {
            return;
        }
        calls.remove(keyCode);
    }

    public void cancel(String keyCode) {
        if (keyCode == null || "".equals(keyCode)) {
            return;
        }
        // The entry is removed and returned in one step, so a second cancel with the same key
        // finds nothing and does nothing.
        Call call = calls.remove(keyCode);
        if (call != null) {
            call.cancel();
        }
    }

    public boolean callExist(String keyCode) {
        return calls.containsKey(keyCode);
    }

}
