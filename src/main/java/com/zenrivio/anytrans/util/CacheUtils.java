/*
 * Measures and clears three cache locations: the app's internal cache directory, its external
 * cache directory and the shared download cache directory. getCacheSize logs each folder's size
 * from FileUtil.getFolderSize and returns their sum.
 */
package com.zenrivio.anytrans.util;

import android.content.Context;
import android.os.Environment;

import com.zenrivio.anytrans.util.log.LogMessagerUtil;

public class CacheUtils {
    public static long getCacheSize(Context context) {
        long cacheDirSize = FileUtil.getFolderSize(context.getCacheDir());

        long externalCacheDirSize = FileUtil.getFolderSize(context.getExternalCacheDir());


        long downloadCacheDirSize = FileUtil.getFolderSize(Environment.getDownloadCacheDirectory());

        LogMessagerUtil.info(CacheUtils.class, "getCacheDir=" + cacheDirSize);
        LogMessagerUtil.info(CacheUtils.class, "getExternalCacheDir=" + externalCacheDirSize);
        LogMessagerUtil.info(CacheUtils.class, "getDownloadCacheDirectory=" + downloadCacheDirSize);

        return cacheDirSize + externalCacheDirSize
                + downloadCacheDirSize;
    }


    public static void clearCache(Context context) {

        FileUtil.deleteFolder(context.getCacheDir().getAbsolutePath());
        // getExternalCacheDir can return null, for example when shared storage is unavailable, so
        // its path is only taken when the directory is present.
        if (context.getExternalCacheDir() != null) {
            FileUtil.deleteFolder(context.getExternalCacheDir().getAbsolutePath());
        }

        FileUtil.deleteFolder(Environment.getDownloadCacheDirectory().getAbsolutePath());
    }
}
