/*
 * Holds audio beans grouped by a string type in a single map. A loader hands in a whole map, and
 * readers ask for one group or for every group merged.
 */
package com.zenrivio.anytrans.cache.dbcache;

import com.zenrivio.anytrans.bean.AudioBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AudioCacheManager {
    private static volatile AudioCacheManager instance;
    private Map<String, List<AudioBean>> audioBeanListMap = new HashMap<>();

    public static AudioCacheManager getInstance() {
        if (instance == null) {
            synchronized (AudioCacheManager.class) {
                if (instance == null) {
                    instance = new AudioCacheManager();
                }
            }
        }
        return instance;
    }

    /**
     * With a null type, this builds a new list that merges every group; for example, groups of 2
     * and 3 beans give 5. An unknown type yields a fresh empty list, which is not stored in the
     * map.
     */
    public List<AudioBean> getAudioBeanListMap(String type) {
        if (type == null) {
            Collection<List<AudioBean>> values = audioBeanListMap.values();
            List<AudioBean> audioBeans = new ArrayList<>();
            for (List<AudioBean> value : values) {
                audioBeans.addAll(value);
            }
            return audioBeans;
        }
        if (!audioBeanListMap.containsKey(type)) {
            return new ArrayList<>();
        }
        // Returns the stored list itself, so a caller's changes to it reach the cache.
        return audioBeanListMap.get(type);
    }

    public void setAudioBeanListMap(Map<String, List<AudioBean>> audioBeanListMap) {
        // Keeps the caller's map rather than a copy, so clear() also empties that map.
        this.audioBeanListMap = audioBeanListMap;
    }

    public void clear() {
        this.audioBeanListMap.clear();
    }
}
