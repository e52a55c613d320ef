/*
 * Reads and removes image thumbnail rows in the shared media store on external storage through the
 * application's content resolver, and returns them as ThumbnailBean objects built by
 * ThumbnailBean's cursor helpers. Each query opens its own cursor and closes it in a finally
 * block, and a failure is logged and returned as null or false rather than thrown. Erasing has two
 * phases: the thumbnail files named by each row's DATA path are deleted from disk first, and the
 * rows are removed only if that pass finishes without an exception.
 */
package com.zenrivio.anytrans.db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.bean.ThumbnailBean;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;

import java.io.File;
import java.util.List;

public class ThumbnailPhotoOperaDb implements IOperaDb<ThumbnailBean> {
    private static final String TAG = ThumbnailPhotoOperaDb.class.getName();

    /**
     * Returns every thumbnail row with its id, file path and source image id, in the provider's
     * default order. The list stays at its initial null if the query or the conversion throws.
     */
    @Override
    public List<ThumbnailBean> queryAll() {
        ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
        String[] projection = new String[]{
                MediaStore.Images.Thumbnails._ID,
                MediaStore.Images.Thumbnails.DATA,
                MediaStore.Images.Thumbnails.IMAGE_ID,
        };

        List<ThumbnailBean> thumbs = null;
        Cursor cursor = null;
        try {
            cursor = contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                    projection, null, null, null);
            thumbs = ThumbnailBean.cursorToThumbnailBeans(cursor);

        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "Query all thumbnail:" + e.getMessage());
        }finally {
            if (cursor != null)
                cursor.close();
        }
        return thumbs;
    }

    @Override
    public List<ThumbnailBean> pageQurery(String offset, String limit, String path) {
        return null;
    }

    @Override
    public ThumbnailBean qurery(String property, String value) {
        ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
        String[] projection = new String[]{
                MediaStore.Images.Thumbnails._ID,
                MediaStore.Images.Thumbnails.DATA,
                MediaStore.Images.Thumbnails.IMAGE_ID,
        };

        ThumbnailBean thumbnailBean = null;
        Cursor cursor = null;
        try {
                cursor = contentResolver.query(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                        projection, property + " = ?", new String[]{value}, null);
                // Only the first matching row is used. The result is null when no row matches or
                // the query throws. property is placed into the selection as a column name, and value
                // is bound as an argument.
                if (cursor != null && cursor.moveToFirst()) {
                    thumbnailBean = ThumbnailBean.getThumbnailBean(cursor);
                }
        }catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "Query by property:" + e.getMessage());
        }finally {
            if (cursor != null)
                cursor.close();
        }
        return thumbnailBean;
    }

    /**
     * Deletes the row whose _id equals id and returns true only when at least one row was removed.
     * An exception also yields false, with nothing logged.
     */
    @Override
    public boolean delete(String id) {
        boolean result = false;
        try {
            ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
            if (contentResolver.delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, "_id=?", new String[]{id}) > 0){
                result = true;
            }

        } catch (Exception e) {
        }
        return result;
    }

    /**
     * Passing no selection removes every thumbnail row. The result is false when nothing was
     * deleted or the call threw.
     */
    private boolean deleteAllRecords(){
        boolean result = false;
        try {
            ContentResolver contentResolver = MainApplication.getContext().getContentResolver();
            if (contentResolver.delete(MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI, null, null) > 0){
                result = true;
            }

        } catch (Exception e) {
            LogMessagerUtil.logDebug(TAG, e.toString());
        }
        return result;
    }

    @Override
    public boolean erase() {
        // Starts as true, so a table with no rows counts as a successful erase.
        boolean result = true;
        Cursor cursor = MainApplication.getContext().getContentResolver().query(
                MediaStore.Images.Thumbnails.EXTERNAL_CONTENT_URI,
                new String[]{MediaStore.Images.Thumbnails.DATA},
                null, null, null);
        // A null cursor leaves nothing to walk, so the method reports success and leaves the rows
        // untouched.
        if (cursor == null){
            if (null != cursor) {
                cursor.close();
            }
            return true;
        }

        try {
            if (cursor.moveToFirst()) {
                do {
                    int columnIndex = cursor.getColumnIndex(MediaStore.Images.Thumbnails.DATA);
                    String path = cursor.getString(columnIndex);
                    // A row with no path is skipped. In a do-while, continue still runs
                    // moveToNext, so the loop advances to the next row.
                    if (TextUtils.isEmpty(path)){
                        continue;
                    }
                    File file = new File(path);
                    // The boolean from delete is ignored, so a file that cannot be removed does
                    // not change result.
                    if (file.exists()) {
                        file.delete();
                    }
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogMessagerUtil.logDebug(TAG, "erase photo ex:" + e.toString());
            result = false;
        } finally {
            if (null != cursor) {
                cursor.close();
            }
        }
        // Rows are deleted only after the whole file pass succeeded. An exception while walking
        // the cursor leaves every row in place and returns false.
        if (result){
            result = deleteAllRecords();
        }
        return result;
    }

}
