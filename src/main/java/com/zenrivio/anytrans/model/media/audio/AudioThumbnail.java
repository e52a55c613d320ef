/*
 * Produces album artwork for audio entries as bitmaps or encoded bytes, found through the media
 * content provider by album id, with a per-song lookup when the album id is negative. A
 * Base64-encoded JSON pair of audio id and album id serves as a link: getBase64ThumbnailUrl builds
 * it and getAudioThumbnaiMetadata reads it back. A separate path-based method reads the embedded
 * picture from the file itself and keeps scaled results in a disk LRU cache keyed by the path. The
 * width and height given to the constructor bound decoding on the album-id route.
 */
package com.zenrivio.anytrans.model.media.audio;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.cache.DiskDiskLruCacheManager;
import com.zenrivio.anytrans.util.Base64Util;
import com.zenrivio.anytrans.util.BitmapSamper;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

/**
 * 获取音乐的专辑缩略图
 *
 */
public class AudioThumbnail {

    /**
     * Base content URI; an album id is appended to it to address one album's art.
     */
    private static final Uri sArtworkUri =
            Uri.parse("content://media/external/audio/albumart");

    private static final BitmapFactory.Options sBitmapOptions =
            new BitmapFactory.Options();

    private Gson gson;
    private int reqWidth;
    /**
     * reqWidth and reqHeight stay 0 when the no-argument constructor is used; getArtwork passes
     * them to decodeFromInputStream.
     */
    private int reqHeight;

    public AudioThumbnail(int reqWidth, int reqHeight) {
        this.gson = new Gson();
        this.reqHeight = reqHeight;
        this.reqWidth = reqWidth;
    }
    public AudioThumbnail() {
        this.gson = new Gson();
    }

    public Bitmap getAudioThumbnail(String aidoId, String albumId) {
        Context context = MainApplication.getContext();
        // Both ids must be decimal long strings, or parseLong throws NumberFormatException.
        return getArtwork(context, Long.parseLong(aidoId), Long.parseLong(albumId));
    }

    public byte[] getAudioThumbnailBytes(String aidoId, String albumId) {
        Context context = MainApplication.getContext();
        Bitmap bitmap = getArtwork(context, Long.parseLong(aidoId), Long.parseLong(albumId));
        byte[] datas = null;
        if (bitmap != null) {
            try {
                // Encoding failures are logged and turned into null, which callers treat as no
                // artwork.
                datas = BitmapSamper.Bitmap2Bytes(bitmap);
            } catch (Exception e) {
                LogMessagerUtil.logDebug("Artwork", "ex:" + e.toString());
                datas = null;
            }
        }
        return datas;
    }
    private Bitmap getArtwork(Context context, long song_id, long album_id) {
        // A negative album id means there is no provider row, so the song's own artwork is read
        // instead; with both ids negative there is nothing to look up.
        if (album_id < 0) {
            // This is something that is not in the database, so get the album art directly
            // from the file.
            if (song_id >= 0) {
                return getArtworkFromFile(context, song_id, -1);
            }
            return null;
        }
        ContentResolver res = context.getContentResolver();
        Uri uri = ContentUris.withAppendedId(sArtworkUri, album_id);
        if (uri != null) {
            InputStream in = null;
            Cursor cursor = null;
            try {
                // The query only checks that a row exists; the image bytes are then read through
                // openInputStream on the same URI.
                cursor = res.query(uri, null, null, null, null);
                in = null;
                if (cursor != null && cursor.moveToFirst()) {
                    in = res.openInputStream(uri);
                    if (in != null) {
                        return BitmapSamper.decodeFromInputStream(in, reqWidth, reqHeight);
                    }else {
                        return null;
                    }
                } else {
                    return null;
                }

            } catch (FileNotFoundException ex) {
                LogMessagerUtil.logDebug("Get bitmap from stream", "ex:" + ex.toString());
                return null;
            } finally {
                if (cursor != null) {
                    cursor.close();
                }
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        }
        return null;
    }

    private Bitmap getArtworkFromFile(Context context, long songid, long albumid) {
        Bitmap bm = null;
        if (albumid < 0 && songid < 0) {
            throw new IllegalArgumentException("Must specify an album or a song id");
        }
        try {
            if (albumid < 0) {
                // Per-song art uses the media/<id>/albumart path and a fixed 120x120 decode bound,
                // not reqWidth and reqHeight.
                Uri uri = Uri.parse("content://media/external/audio/media/" + songid + "/albumart");
                if (uri != null) {
                    ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(uri, "r");
                    if (fd != null) {
                        try {
                            bm = BitmapSamper.decodeFileDescriptor(fd, 120, 120);
                        } finally {
                            fd.close();
                        }
                    }
                }
            } else {
                Uri uri = ContentUris.withAppendedId(sArtworkUri, albumid);
                if (uri != null) {
                    ParcelFileDescriptor fd = context.getContentResolver().openFileDescriptor(uri, "r");
                    if (fd != null) {
                        bm = BitmapSamper.decodeFileDescriptor(fd, 120, 120);
                    }
                }
            }
        } catch (IOException ex) {
            Log.v("getalbumnail","Ex:"+ex.toString());
        }
        return bm;
    }


    public String getBase64ThumbnailUrl(String audioId, String albumId) {
        AudioThumbnaiMetadata audioThumbnaiMetadata = new AudioThumbnaiMetadata();
        audioThumbnaiMetadata.setAudioId(audioId);
        audioThumbnaiMetadata.setAlbumId(albumId);

        // Example: ids 12 and 5 are set on the metadata object, turned into JSON, then
        // Base64-encoded; this string is what previewFile receives after the leading slash.
        String metadata = gson.toJson(audioThumbnaiMetadata);
        return Base64Util.ecode(metadata.getBytes());
    }

    public AudioThumbnaiMetadata getAudioThumbnaiMetadata(String base64String) {
        String metadate = Base64Util.decode(base64String);
        // An empty decode result returns null instead of being parsed.
        if (TextUtils.isEmpty(metadate)) {
            return null;
        }
        return gson.fromJson(metadate, new TypeToken<AudioThumbnaiMetadata>(){}.getType());
    }

    private static Bitmap getBitmapFromDiskChache(String key, int reqWidth, int reqHeight) {
        // The file path itself is the cache key; a miss gives a null stream and so a null bitmap.
        InputStream inputStream = DiskDiskLruCacheManager.getInstance().read(key);
        Bitmap bitmap = null;
        if (inputStream != null)
        {
            bitmap = BitmapSamper.decodeFromInputStream(inputStream, reqWidth, reqHeight);
        }
        return bitmap;
    }

    public Bitmap getAudioThumbnail(String path, int width, int height) {
        Bitmap bitmap = getBitmapFromDiskChache(path, width, height);
        if (bitmap != null) {
            return bitmap;
        }
        final MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            retriever.setDataSource(path);
            // getEmbeddedPicture returns null for files without a cover; the exception that
            // follows is caught below, and the method returns null.
            byte[] data = retriever.getEmbeddedPicture();
            bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
            // The cover is stretched to exactly width by height, without keeping its aspect ratio.
            bitmap = Bitmap.createScaledBitmap(bitmap, width, height, true);
            Bitmap  finalBitmap = bitmap;
            // The scaled bitmap is stored in the cache under the path; the writer reports false
            // when the write fails.
            DiskDiskLruCacheManager.getInstance().write(path,(outputStream)->
            {
                byte[] bytes = BitmapSamper.Bitmap2Bytes( finalBitmap);
                try {
                    outputStream.write(bytes, 0, bytes.length);
                }
                catch (Exception e)
                {
                    LogMessagerUtil.error(getClass(), "缩略图缓存失败");
                    return false;
                }
                return true;
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        finally {
            try {
                // The retriever is released whether or not extraction succeeded.
                retriever.release();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return bitmap;
    }
}
