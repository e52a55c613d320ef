/*
 * Queries, pages, counts and deletes video entries in the shared media store on external storage,
 * and converts rows to VideoBean objects through VideoBean's cursor helpers. The read methods
 * share one twelve-column projection, open a cursor per call and close it in finally, and a query
 * error is logged and gives a null result. Paged reads are ordered newest first by date added, and
 * the limit is built differently depending on the platform level. Erasing deletes each video file
 * named in the DATA column and then removes all rows, and the count method gets the row count and
 * total size from a single aggregate query.
 */
package com.zenrivio.anytrans.db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.bean.VideoBean;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;

import java.io.File;
import java.util.List;

public class VideoOperaDb implements IOperaDb<VideoBean>, ISqliteDbDel {
    /**
     * The tag is built from the bean's class name rather than this class's, so log lines from here
     * carry VideoBean's name.
     */
    private static final String TAG = VideoBean.class.getName();

    /**
     * Returns every video row sorted by DATE_ADDED, newest first, or null when the query or the
     * conversion throws.
     */
    @Override
    public List<VideoBean> queryAll() {
        ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
        String[] projection = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.ARTIST,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.ALBUM,
        };

        String sortOrder = MediaStore.Video.Media.DATE_ADDED + " desc";

        List<VideoBean> list = null;
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, sortOrder);
            list = VideoBean.cursorToVideoBean(cursor);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "qurey video:" + e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    /**
     * offset and limit are numeric strings. For example, limit " 20 " and offset "40" become "20"
     * and "40" and select rows 41 to 60 of the newest-first order. A null or non-numeric value
     * throws inside the try, is logged, and null is returned.
     */
    @Override
    public List<VideoBean> pageQurery(String offset, String limit, String bucketId) {
        ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
        String[] projection = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.ARTIST,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.ALBUM
        };

        Cursor c = null;
        List<VideoBean> files = null;
        try {
            // Parsing with Long.parseLong and printing the number back means only a canonical
            // integer reaches the SQL text that is built by concatenation below.
            String limitValue = String.valueOf(Long.parseLong(limit.trim()));
            String offsetValue = String.valueOf(Long.parseLong(offset.trim()));
            // Used only on the branch before API 30, where the limit clause rides on the end of
            // the sort order, giving for example "date_added desc limit 20 offset 40".
            String orderBy = MediaStore.Video.Media.DATE_ADDED + StringUtils.format(" desc limit %s offset %s", limitValue, offsetValue);

            String selection = null;
            String[] selectionArgs = null;
            // A null or empty bucketId returns videos from every bucket.
            if (!TextUtils.isEmpty(bucketId)) {
                selection = MediaStore.Video.Media.BUCKET_ID + "=?";
                selectionArgs = new String[]{bucketId};
            }
            // From API 30 the limit goes in the query-argument bundle, and before that it is
            // appended to the sort order. Both branches select the same page, newest first.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Bundle queryArgs = new Bundle();
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, selection);
                queryArgs.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, selectionArgs);
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, MediaStore.Video.Media.DATE_ADDED + " DESC");
                // This one argument carries both the limit and the offset, for example "20 offset
                // 40".
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_LIMIT, StringUtils.format("%s offset %s", limitValue, offsetValue));
                c = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                        queryArgs, null);
            } else {
                c = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                        selection, selectionArgs, orderBy);
            }
            files = VideoBean.cursorToVideoBean(c);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "qurey video:" + e.getMessage());
        } finally {
            if (c != null)
                c.close();
        }
        return files;
    }

    /**
     * property is inserted as a column name and value is bound as the argument. Only the first
     * matching row is converted, and null is returned when no row matches or the query throws.
     */
    @Override
    public VideoBean qurery(String property, String value) {
        ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
        String[] projection = new String[]{
                MediaStore.Video.Media._ID,
                MediaStore.Video.Media.DISPLAY_NAME,
                MediaStore.Video.Media.DATA,
                MediaStore.Video.Media.SIZE,
                MediaStore.Video.Media.DATE_ADDED,
                MediaStore.Video.Media.DATE_MODIFIED,
                MediaStore.Video.Media.DURATION,
                MediaStore.Video.Media.BUCKET_DISPLAY_NAME,
                MediaStore.Video.Media.BUCKET_ID,
                MediaStore.Video.Media.ARTIST,
                MediaStore.Video.Media.TITLE,
                MediaStore.Video.Media.ALBUM,
        };

        VideoBean videoBean = null;
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection,
                    property + " = ?", new String[]{value}, null);
            if (cursor != null && cursor.moveToFirst()) {
                videoBean = VideoBean.getVideoBean(cursor);
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "Query by property:" + e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return videoBean;
    }

    /**
     * Deletes the row with the given _id and returns true only when at least one row was removed.
     * There is no try here, so an exception from the provider reaches the caller.
     */
    @Override
    public boolean delete(String id) {
        ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
        if (contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, "_id=?", new String[]{id}) > 0){
            return true;
        }
        return false;
    }

    /**
     * where is passed as the raw selection with no arguments, so it must be a complete SQL
     * condition, and a null where removes every row. An exception is swallowed and reported as
     * false, as is a delete that matched nothing.
     */
    @Override
    public boolean deleteMultipleConditions(String where) {
        try {
            ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
            if (contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, where, null) > 0){
                return true;
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * A null selection removes every video row. An exception here propagates to the caller of
     * erase.
     */
    private boolean deleteAllRecords() {
        ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
        if (contentResolver.delete(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, null, null) > 0){
            return true;
        }
        return false;
    }

    @Override
    public boolean erase() {
        Cursor cursor = MainApplication.getContext().getContentResolver().query(
                MediaStore.Video.Media.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Video.Media.DATA},
                null, null, null);
        // A null cursor is treated as nothing to erase, and the rows are left untouched.
        if (cursor == null) {
            return true;
        }

        try {
            if (cursor.moveToFirst()) {
                do {
                    // The inner try isolates each row, so one failed file delete is logged and the
                    // loop moves on to the next row.
                    try {
                        int columnIndex = cursor.getColumnIndex(MediaStore.Video.Media.DATA);
                        String path = cursor.getString(columnIndex);
                        if (TextUtils.isEmpty(path)) {
                            // In a do-while, continue still evaluates moveToNext, so a row with no
                            // path is skipped and the loop advances.
                            continue;
                        }
                        File file = new File(path);
                        if (file.exists()) {
                            file.delete();
                        }
                    } catch (Exception e) {
                        LogMessagerUtil.logDebug(TAG, "delete item video ex:" + e.getMessage());
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogMessagerUtil.logDebug(TAG, "delete all video ex:" + e.getMessage());
        }finally {
            if (null != cursor){
                cursor.close();
            }
        }

        // Records are removed even when deleting the files failed
        return deleteAllRecords();
    }

    /**
     * Returns {row count, total size in bytes} from one aggregate query. For example, three videos
     * of 10, 20 and 30 bytes give {3, 60}.
     */
    @Override
    public long[] getCount() {
        ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
        String[] projection = new String[]{
                "count(" + MediaStore.Video.Media._ID + ")",
                "sum(" + MediaStore.Video.Media.SIZE + ")",
        };
        Cursor cursor = null;
        long[] countSize = new long[2];
        try {
            cursor = contentResolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, null);
            if (cursor == null) {
                // A null cursor yields two zeros, and so does a cursor with no row, because
                // countSize starts zeroed.
                return new long[]{0, 0};
            }

            if (cursor.moveToFirst()) {
                // Columns are read by position, in the order of the projection: the count first,
                // then the sum.
                countSize[0] = cursor.getLong(0);
                countSize[1] = cursor.getLong(1);
            }
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return countSize;
    }
}
