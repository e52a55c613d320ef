/*
 * Generic string-keyed LruCache whose add keeps the first value stored per key and logs, rather
 * than throws, failures such as a null value.
 */
package com.zenrivio.anytrans.util;

import android.util.Log;
import android.util.LruCache;

public class LruCacheUtil<T> {
    private LruCache<String, T> listLruCache;
    public LruCacheUtil() {
        int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);

        //将最大可用内存的1/8作为缓存的大小。
        int cacheSize = maxMemory / 8;
        // With no sizeOf override the limit counts entries: a 256 MiB heap gives 32768.
        listLruCache= new LruCache<String, T>(cacheSize);

    }
    public void addToLruCache(String key, T value){
        try {
            if (listLruCache.get(key) == null) {
                listLruCache.put(key, value);
            }
        } catch (Exception e) {
            Log.v("Cache exception", e.toString());
        }
    }
    public T getLruCache(String key){
        return listLruCache.get(key);
    }
    public void removeLruCache(String key){
        listLruCache.remove(key);
    }
}
