/*
 * Process-wide bitmap memory cache: loadBitmap hashes the path or URL to an MD5 hex key and
 * returns a cached bitmap on a hit. On a miss it calls the supplied loader and caches any non-null
 * result. The single instance is created lazily, and its cache size is fixed from the system's
 * available memory at that moment.
 */
package com.zenrivio.anytrans.util;

import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.LruCache;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.lambdainterfacelib.IFunction;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class ImageLoaderEx {
    public static ImageLoaderEx getInstance() {
        // Double-checked locking on the volatile instance field; the lock object is the
        // ServerConfig class.
        if (instance == null) {
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    instance = new ImageLoaderEx();
                }
            }
        }
        return instance;
    }

    private ImageLoaderEx() {
        createBitmapCache(MainApplication.getContext());
    }

    private static volatile ImageLoaderEx instance;


    private void createBitmapCache(Context context) {
        // 初始化
        long availMemory = getAvailMemory(context);
        // Converts bytes to KB, the same unit sizeOf returns: with 2 GiB available, maxMem is
        // 2097152 and the cache holds about 262144 KB.
        int maxMem = (int) (availMemory / 1024);
        // 使用可用内存的1/8作为图片缓存
        int cacheSize = maxMem / 8;
        mMemoryCache = new LruCache<String, Bitmap>(cacheSize) {
            @Override
            protected int sizeOf(String key, Bitmap bitmap) {
                // 要根据bitmap内部bitmap对象的行的字节数X高度的大小，来设置该图片的占用内存大小
                return bitmap.getRowBytes() * bitmap.getHeight() / 1024;
            }
        };
    }

    public static long getAvailMemory(Context context) {
        ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
        am.getMemoryInfo(mi);
        return mi.availMem;
    }

    private LruCache<String, Bitmap> mMemoryCache;


    private void addBitmapToMemoryChache(String key, Bitmap bm) {
        // Keeps the first bitmap stored under a key; a later one for the same key is not stored.
        if (getBitmapFromCache(key) == null) {
            mMemoryCache.put(key, bm);
        }
    }

    private Bitmap getBitmapFromCache(String key) {
        return mMemoryCache.get(key);
    }

    public Bitmap loadBitmap(String pathNameAndUrl, IFunction<String, Bitmap> action) {
        if (TextUtils.isEmpty(pathNameAndUrl)) {
            return null;
        }
        String key = getKey(pathNameAndUrl);
        Bitmap bm = getBitmapFromCache(key);
        if (bm != null) {
            return bm;
        }
        bm = action.apply(pathNameAndUrl);
        // A null from the loader is returned without caching, so the next call for that path tries
        // the loader again.
        if (bm == null) {
            return bm;
        }
        if (bm != null) {
            addBitmapToMemoryChache(key, bm);
        }
        return bm;
    }

    private String getKey(String str) {
        String cacheKey;
        try {
            final MessageDigest mDigest = MessageDigest.getInstance("MD5");
            mDigest.update(str.getBytes());
            cacheKey = byteToHexString(mDigest.digest());
        } catch (NoSuchAlgorithmException e) {
            // Without MD5 the key falls back to String.hashCode, so distinct paths can share a
            // key.
            cacheKey = String.valueOf(str.hashCode());
        }
        return cacheKey;
    }

    private String byteToHexString(byte[] bytes) {
        StringBuilder sbKey = new StringBuilder();
        for (int i = 0; i < bytes.length; i++) {
            String hex = Integer.toHexString(0xFF & bytes[i]);
            // Pads single-digit hex to two characters so each byte contributes exactly two.
            if (hex.length() == 1) {
                sbKey.append('0');
            }
            sbKey.append(hex);
        }
        return sbKey.toString();
    }
}
