package com.zenrivio.anytrans.db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.bean.OriginPhotoBean;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Photos of the external media store, newest first. An album is a media store bucket, named by
 * its bucket id.
 */
public class OriginPhotoOperaDb implements IOperaDb<OriginPhotoBean>, ISqliteDbDel {
    private static final String TAG = OriginPhotoOperaDb.class.getName();

    private static final String[] PROJECTION = new String[]{
            MediaStore.Images.Media._ID,
            MediaStore.Images.Media.DISPLAY_NAME,
            MediaStore.Images.Media.DATA,
            MediaStore.Images.Media.SIZE,
            MediaStore.Images.Media.DATE_ADDED,
            MediaStore.Images.Media.DATE_MODIFIED,
            MediaStore.Images.Media.BUCKET_ID,
            MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
            MediaStore.Images.Media.WIDTH,
            MediaStore.Images.Media.HEIGHT
    };

    /**
     * Every photo; an empty list when there are none or the query fails.
     */
    @Override
    public List<OriginPhotoBean> queryAll() {
        ContentResolver resolver = MainApplication.getContext().getContentResolver();
        Cursor cursor = null;
        List<OriginPhotoBean> list = new ArrayList<>();
        try {
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, null, null,
                    MediaStore.Images.Media.DATE_ADDED + " desc");
            list = OriginPhotoBean.cursorToOriginPhotoBeans(cursor);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "query photo:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * limit photos from row offset, of the album albumId, or of all albums when it is empty.
     * Null when offset or limit is not a number or the query fails.
     */
    @Override
    public List<OriginPhotoBean> pageQurery(String offset, String limit, String albumId) {
        return pageQurery(offset, limit, albumId, 0);
    }

    /**
     * Like pageQurery(offset, limit, albumId), keeping only the photos added after searchTime (in
     * seconds) when it is above 0.
     */
    @Override
    public List<OriginPhotoBean> pageQurery(String offset, String limit, String albumId, long searchTime) {
        ContentResolver resolver = MainApplication.getContext().getContentResolver();
        Cursor cursor = null;
        List<OriginPhotoBean> list = null;
        try {
            String limitValue = String.valueOf(Long.parseLong(limit.trim()));
            String offsetValue = String.valueOf(Long.parseLong(offset.trim()));
            List<String> conditions = new ArrayList<>();
            List<String> args = new ArrayList<>();
            if (!TextUtils.isEmpty(albumId)) {
                conditions.add(MediaStore.Images.Media.BUCKET_ID + "=?");
                args.add(albumId);
            }
            if (searchTime > 0) {
                conditions.add(MediaStore.Images.Media.DATE_ADDED + ">?");
                args.add(String.valueOf(searchTime));
            }
            String selection = conditions.isEmpty() ? null : TextUtils.join(" and ", conditions);
            String[] selectionArgs = args.isEmpty() ? null : args.toArray(new String[0]);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Bundle queryArgs = new Bundle();
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
                queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, MediaStore.Images.Media.DATE_ADDED + " DESC");
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_LIMIT, StringUtils.format("%s offset %s", limitValue, offsetValue));
                cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, queryArgs, null);
            } else {
                String orderBy = MediaStore.Images.Media.DATE_ADDED + StringUtils.format(" desc limit %s offset %s", limitValue, offsetValue);
                cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION, selection, selectionArgs, orderBy);
            }
            list = OriginPhotoBean.cursorToOriginPhotoBeans(cursor);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "page query photo:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * The first photo whose column property equals value, or null.
     */
    @Override
    public OriginPhotoBean qurery(String property, String value) {
        ContentResolver resolver = MainApplication.getContext().getContentResolver();
        Cursor cursor = null;
        OriginPhotoBean bean = null;
        try {
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, PROJECTION,
                    property + " = ?", new String[]{value}, null);
            if (cursor != null && cursor.moveToFirst()) {
                bean = OriginPhotoBean.getOriginPhotoBean(cursor);
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "query photo by property:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bean;
    }

    @Override
    public boolean delete(String id) {
        try {
            return MainApplication.getContext().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    MediaStore.Images.Media._ID + "=?", new String[]{id}) > 0;
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "delete photo:" + e.getMessage());
            return false;
        }
    }

    /**
     * Deletes every photo file, then every photo row.
     */
    @Override
    public boolean erase() {
        ContentResolver resolver = MainApplication.getContext().getContentResolver();
        Cursor cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) {
            return true;
        }
        try {
            if (cursor.moveToFirst()) {
                do {
                    try {
                        String path = cursor.getString(0);
                        if (!TextUtils.isEmpty(path)) {
                            File file = new File(path);
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                    } catch (Exception e) {
                        LogMessagerUtil.logDebug(TAG, "delete item photo ex:" + e.getMessage());
                    }
                } while (cursor.moveToNext());
            }
        } finally {
            cursor.close();
        }
        try {
            return resolver.delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null, null) > 0;
        } catch (Exception e) {
            LogMessagerUtil.logDebug(TAG, "delete all photo records ex:" + e.getMessage());
            return false;
        }
    }

    /**
     * count in index 0, total size in index 1.
     */
    @Override
    public long[] getCount() {
        ContentResolver resolver = MainApplication.getContext().getContentResolver();
        long[] countSize = new long[2];
        Cursor cursor = null;
        try {
            cursor = resolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.SIZE}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    countSize[0]++;
                    countSize[1] += cursor.getLong(0);
                } while (cursor.moveToNext());
            }
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return countSize;
    }

    @Override
    public boolean deleteMultipleConditions(String where) {
        try {
            return MainApplication.getContext().getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    where, null) > 0;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * How many photos were added after lastTime, in seconds.
     */
    public long getBackupCount(long lastTime) {
        Cursor cursor = null;
        try {
            cursor = MainApplication.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATE_ADDED + ">?",
                    new String[]{String.valueOf(lastTime)}, null);
            return cursor == null ? 0 : cursor.getCount();
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "count new photo:" + e.getMessage());
            return 0;
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * The path of the newest photo, or null when there is none.
     */
    public String getBackupImgUrl() {
        Cursor cursor = null;
        try {
            cursor = MainApplication.getContext().getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                    new String[]{MediaStore.Images.Media.DATA}, null, null, MediaStore.Images.Media.DATE_ADDED + " desc");
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getString(0);
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "query newest photo:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }
}
