/*
 * Maps string keys to long call-log ids. The map is replaced as a whole or read one key at a time,
 * and -1 is returned for an absent key.
 */
package com.zenrivio.anytrans.cache.dbcache;

import java.util.HashMap;
import java.util.Map;

public class CallLogCacheManager {
    private static volatile CallLogCacheManager instance;
    private Map<String, Long> callLogMap = new HashMap<>();

    public static CallLogCacheManager getInstance() {
        if (instance == null) {
            synchronized (CallLogCacheManager.class) {
                if (instance == null) {
                    instance = new CallLogCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * Gives -1 when the key is absent, for example for a key that was never loaded or that was
     * removed by clear().
     */
    public long getCallLogMap(String key) {
        if (callLogMap.containsKey(key)) {
            return callLogMap.get(key);
        }
        return -1L;
    }

    public Map<String, Long> getCallLogMap() {
        return callLogMap;
    }

    public void setCallLogMap(Map<String, Long> callLogMap) {
        this.callLogMap = callLogMap;
    }

    /**
     * Empties the current map in place, including a map passed in through the setter.
     */
    public void clear() {
        this.callLogMap.clear();
    }
}
