/*
 * Keeps a disk cache of byte entries under string keys, backed by DiskLruCache in a "bitmap"
 * folder that is limited to 50 MiB. The singleton opens the cache once, on first use. write and
 * read hash each key and use the entry's single value stream. webThumbnail combines the two as a
 * read-through: on a miss it downloads the URL into the cache and then reads it back.
 */
package com.zenrivio.anytrans.cache;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.text.TextUtils;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.config.RemoteServerConfig;
import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.anytrans.util.HashMd5Util;
import com.zenrivio.clientlib.HttpDownloader;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.lambdainterfacelib.IFunction;
import com.jakewharton.disklrucache.DiskLruCache;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class DiskDiskLruCacheManager {

    private static volatile DiskDiskLruCacheManager instance;
    /**
     * Stays null if opening fails. Every later read or write then throws inside its own try, is
     * caught, and yields nothing.
     */
    private DiskLruCache mDiskLruCache;

    public static DiskDiskLruCacheManager getInstance() {
        if (instance == null) {
            synchronized (RemoteServerConfig.class) {
                if (instance == null) {
                    instance = new DiskDiskLruCacheManager();
                }
            }
        }
        return instance;
    }

    private DiskDiskLruCacheManager() {
        init();
    }

    private void init() {
        try {
            Context context = MainApplication.getContext();
            File cacheDir = getDiskCacheDir(context, "bitmap");
            if (!cacheDir.exists()) {
                cacheDir.mkdirs();
            }
            // Passing the app version code means a different installed version makes DiskLruCache
            // discard the old entries. Each entry holds one value, and 50 * 1024 * 1024 =
            // 52,428,800 bytes caps the total size.
            mDiskLruCache = DiskLruCache.open(cacheDir, getAppVersion(context), 1, 50 * 1024 * 1024);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private int getAppVersion(Context context) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // Used when the package lookup fails, so the cache still opens.
        return 1;
    }

    private File getDiskCacheDir(Context context, String uniqueName) {
        String cachePath;
        // Uses the app's external cache folder when external storage is mounted or is not
        // removable, and falls back to the internal cache folder otherwise.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())
                || !Environment.isExternalStorageRemovable()) {
            cachePath = context.getExternalCacheDir().getPath();
        } else {
            cachePath = context.getCacheDir().getPath();
        }
        return new File(FileUtil.comebine(cachePath, uniqueName));
    }

    /**
     * Keys are hashed with HashMd5Util, so any string, such as a URL, can serve as an entry name.
     * An empty or null key does nothing. The callback fills the entry's stream and returns true to
     * commit or false to abort, which keeps any earlier value.
     */
    public void write(String key, IFunction<OutputStream, Boolean> outputStreamIFunction) {
        try {
            if (TextUtils.isEmpty(key)) {
                return;
            }
            String hashKey = HashMd5Util.hashKey(key);
            DiskLruCache.Editor edit = mDiskLruCache.edit(hashKey);
            // edit returns null while another edit on the same key is open. In that case nothing
            // is written, but the journal is still flushed.
            if (edit != null) {
                OutputStream entryStream = edit.newOutputStream(0);
                boolean written;
                try {
                    written = outputStreamIFunction.apply(entryStream);
                } finally {
                    // The stream is closed before commit or abort, and it is closed even when the
                    // callback throws.
                    entryStream.close();
                }
                if (written) {
                    edit.commit();
                } else {
                    edit.abort();
                }
            }
            mDiskLruCache.flush();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the stream of value 0 from the snapshot, and the caller must close it. Returns null
     * for an empty key, a cache miss or any error.
     */
    public InputStream read(String key) {
        try {
            if (TextUtils.isEmpty(key)) {
                return null;
            }
            String hashKey = HashMd5Util.hashKey(key);
            DiskLruCache.Snapshot snapshot = mDiskLruCache.get(hashKey);
            if (snapshot != null) {
                return snapshot.getInputStream(0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * On a miss, this fetches the URL with HttpDownloader and copies it into the entry in 1 MiB
     * chunks. It then reads the entry again, so the result is null if the download failed and no
     * earlier entry exists.
     */
    public InputStream webThumbnail(String url) {
        InputStream inputStream = null;
        try {
            inputStream = read(url);
            if (inputStream != null) {
                return inputStream;
            }
            write(url, outputStream -> {
                HttpRequestData data = new HttpRequestData();
                data.setUrl(url);
                InputStream download = HttpDownloader.getInstance().download(data);
                if (download == null) {
                    return false;
                }
                int len;
                int length = 1024 * 1024;
                byte[] buf = new byte[length];
                try {
                    while ((len = download.read(buf, 0, length)) > 0) {
                        outputStream.write(buf, 0, len);
                    }
                    // Returns true only after the whole stream has been copied. An IOException
                    // falls through to false, which aborts the edit.
                    return true;
                } catch (IOException e) {
                    e.printStackTrace();
                } finally {
                    try {
                        download.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                return false;
            });
            return read(url);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inputStream;
    }
}
