package com.zenrivio.anytrans.db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.request.photo.PhotoDeleteAlbumRequestData;

import java.io.File;
import java.util.List;

/**
 * Deletes photo albums, an album being a media store bucket named by its bucket id. Each photo
 * of the album loses its file and its media store row.
 */
public class PhotoAlbumOperaDb implements IOperaDb<PhotoDeleteAlbumRequestData>, IBatchOperaDb<Boolean> {
    private static final String TAG = PhotoAlbumOperaDb.class.getName();

    @Override
    public List<PhotoDeleteAlbumRequestData> queryAll() {
        return null;
    }

    @Override
    public List<PhotoDeleteAlbumRequestData> pageQurery(String offset, String limit, String albumId) {
        return null;
    }

    @Override
    public PhotoDeleteAlbumRequestData qurery(String property, String value) {
        return null;
    }

    /**
     * Deletes every photo of the album. True when all of them were deleted.
     */
    @Override
    public boolean delete(String albumId) {
        return batchDelete(albumId, null);
    }

    @Override
    public boolean erase() {
        return false;
    }

    /**
     * Deletes every photo of the album albumId, telling photoDeleted after each photo whether it
     * was deleted. True when all of them were.
     */
    @Override
    public boolean batchDelete(String albumId, IConsumer<Boolean> photoDeleted) {
        if (TextUtils.isEmpty(albumId)) {
            return false;
        }
        ContentResolver resolver = MainApplication.getContext().getContentResolver();
        Cursor cursor = null;
        boolean allDeleted = true;
        try {
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DATA},
                    MediaStore.Images.Media.BUCKET_ID + "=?", new String[]{albumId}, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    boolean deleted = deletePhoto(resolver, cursor.getString(0), cursor.getString(1));
                    allDeleted = allDeleted && deleted;
                    if (photoDeleted != null) {
                        photoDeleted.accept(deleted);
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return allDeleted;
    }

    private boolean deletePhoto(ContentResolver resolver, String id, String path) {
        try {
            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (file.exists()) {
                    file.delete();
                }
            }
            int rows = resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.Media._ID + "=?", new String[]{id});
            return rows > 0 && (TextUtils.isEmpty(path) || !new File(path).exists());
        } catch (SecurityException e) {
            throw e;
        } catch (Exception e) {
            LogMessagerUtil.logDebug(TAG, "delete photo ex:" + e.getMessage());
            return false;
        }
    }
}
