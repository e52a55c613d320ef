/*
 * Makes video thumbnails through a disk cache keyed by the video path: a cached entry is decoded
 * if present, otherwise a frame taken with ThumbnailUtils is cropped to 168x168, written to
 * DiskDiskLruCacheManager and read back. Every bitmap returned comes from the cache, and any
 * exception gives null.
 */
package com.zenrivio.anytrans.model.media.video;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.provider.MediaStore;

import com.zenrivio.anytrans.cache.DiskDiskLruCacheManager;
import com.zenrivio.anytrans.util.BitmapSamper;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;

import java.io.IOException;
import java.io.InputStream;

public class  VideoThunbnail {
    /**
     * Size of the stored cache image; requests larger than this in either dimension decode it at
     * full size instead of resampling.
     */
    private final static int maxW = 168;
    private final static int maxH = 168;

    /**
     * Returns the MINI_KIND thumbnail at 168x168 as bytes, or null when none can be made.
     */
    public byte[] getVideoThumbnail(String path) {
        Bitmap bitmap = getVideoThumbnail(path, maxW, maxH, MediaStore.Video.Thumbnails.MINI_KIND);
        if (bitmap != null) {
            return BitmapSamper.Bitmap2Bytes(bitmap);
        }
        return null;
    }

    public static Bitmap getVideoThumbnail(String videoPath, int width, int height) {
        return getVideoThumbnail(videoPath, width, height, MediaStore.Video.Thumbnails.MINI_KIND);
    }


    public static Bitmap getVideoThumbnail(String videoPath, int width, int height, int kind) {
        try {
            Bitmap cacheBitmap = getBitmapFromDiskChache(videoPath, width, height);
            if (cacheBitmap != null) {
                return cacheBitmap;
            }

            Bitmap bitmap = null;
            bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);

            if (bitmap != null) {
                final Bitmap scaled;
                // The crop always uses maxW by maxH, not width and height, so one cache entry
                // serves every requested size; OPTIONS_RECYCLE_INPUT frees the full frame once the
                // crop is made.
                scaled = ThumbnailUtils.extractThumbnail(bitmap, maxW, maxH, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
                DiskDiskLruCacheManager.getInstance().write(videoPath, output -> {
                    byte[] bytes = BitmapSamper.Bitmap2Bytes(scaled);
                    try {
                        output.write(bytes, 0, bytes.length);
                    } catch (Exception e) {
                        return false;
                    }
                    return true;
                });
                // Reading back instead of returning scaled makes a fresh thumbnail decode the same
                // way as a cache hit; null is returned when nothing can be read back.
                cacheBitmap = getBitmapFromDiskChache(videoPath, width, height);
                if (cacheBitmap != null) {
                    return cacheBitmap;
                }
            }

        } catch (Exception e) {
            LogMessagerUtil.error(VideoThunbnail.class, e.getMessage());
        }
        return null;
    }

    private static Bitmap getBitmapFromDiskChache(String path, int width, int height) {
        InputStream cached = DiskDiskLruCacheManager.getInstance().read(path);
        if (cached != null) {
            try {
                // E.g. a 200x100 request returns the stored 168x168 image as is, while 84x84 goes
                // to BitmapSamper to be resampled toward that size.
                if (width > maxW || height > maxH) {
                    return BitmapFactory.decodeStream(cached);
                } else {
                    return BitmapSamper.decodeFromInputStream(cached, width, height);
                }
            } finally {
                try {
                    cached.close();
                } catch (IOException ignored) {
                }
            }
        }
        return null;
    }
}
