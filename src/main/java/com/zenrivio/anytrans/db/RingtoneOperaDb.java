/*
 * Lists ringtones from the internal audio MediaStore: rows whose is_ringtone is non-zero, newest
 * date_added first, turned into beans by RingtoneBean.cursorToRingtone. On API 26 and above the
 * selection, sort order and limit go in as Bundle query arguments; below that, the classic query
 * overload is used. getCount reuses an unpaged pageQurery to total the count and size. The
 * single-item, delete and erase methods are stubs.
 */
package com.zenrivio.anytrans.db;

import android.content.ContentResolver;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.bean.RingtoneBean;
import com.zenrivio.anytrans.util.StringUtils;

import java.util.List;

public class RingtoneOperaDb implements IOperaDb<RingtoneBean> {
    @Override
    public List<RingtoneBean> queryAll() {
        ContentResolver resolver = MainApplication.getContext().getContentResolver();
        Cursor c = null;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Bundle queryArgs = new Bundle();
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, "date_added desc");
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, "is_ringtone != 0");
                c = resolver.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATE_ADDED,
                        MediaStore.Audio.Media.DATE_MODIFIED}, queryArgs, null);
            } else {
                c = resolver.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                        new String[]{MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.SIZE,
                                MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM,
                                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.DATE_MODIFIED}, MediaStore.Audio.Media.IS_RINGTONE + " != ?",
                        new String[]{"0"}, "date_added desc");
            }

            // Conversion runs before the finally block closes the cursor, so cursorToRingtone must
            // read everything it needs before it returns.
            return RingtoneBean.cursorToRingtone(c);
        } finally {
            if (c != null) c.close();
        }
    }

    @Override
    public List<RingtoneBean> pageQurery(String offset, String limit, String count) {
        ContentResolver resolver = MainApplication.getContext().getContentResolver();
        Cursor cursor = null;
        try {
            // "count" is not used. For example, offset "20" and limit "10" give
            // "date_added desc limit 10 offset 20". An empty or null offset returns all ringtones
            // unpaged.
            String sortOrder = !TextUtils.isEmpty(offset) ? "date_added" + StringUtils.format(" desc limit %s offset %s", limit, offset) : null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Bundle queryArgs = new Bundle();
                // On API 26 and above the sort order is fixed, and paging goes in separately as a
                // raw SQL limit. For example, limit "10" and offset "20" give "10 offset 20".
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, "date_added desc");
                if (!TextUtils.isEmpty(offset)) {
                    queryArgs.putString(ContentResolver.QUERY_ARG_SQL_LIMIT, StringUtils.format("%s offset %s",limit, offset));
                }
                // The selection is a literal, with no bound arguments on this branch.
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, "is_ringtone != 0");
                cursor = resolver.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI, new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA,
                        MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.SIZE, MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION,
                        MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM, MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATE_ADDED,
                        MediaStore.Audio.Media.DATE_MODIFIED }, queryArgs, null);
            } else {
                cursor = resolver.query(MediaStore.Audio.Media.INTERNAL_CONTENT_URI,
                        new String[] { MediaStore.Audio.Media._ID, MediaStore.Audio.Media.DATA, MediaStore.Audio.Media.MIME_TYPE, MediaStore.Audio.Media.SIZE,
                                MediaStore.Audio.Media.DISPLAY_NAME, MediaStore.Audio.Media.DURATION, MediaStore.Audio.Media.TITLE, MediaStore.Audio.Media.ALBUM,
                                MediaStore.Audio.Media.ARTIST, MediaStore.Audio.Media.DATE_ADDED, MediaStore.Audio.Media.DATE_MODIFIED },
                        MediaStore.Audio.Media.IS_RINGTONE + " != ?", new String[] { "0" }, sortOrder);
            }
            // Shares the close-after-convert ordering with queryAll.
            return RingtoneBean.cursorToRingtone(cursor);
        } finally {
            if (cursor != null) cursor.close();
        }
    }

    @Override
    public RingtoneBean qurery(String offset, String count) {
        // Always returns null.
        return null;
    }

    @Override
    public boolean delete(String offset) {
        // Always returns false.
        return false;
    }

    @Override
    public boolean erase() {
        // Always returns false.
        return false;
    }

    @Override
    public long[] getCount() {
        // A null offset makes pageQurery skip paging, so every ringtone is counted.
        List<RingtoneBean> list = pageQurery(null, null, null);
        long[] sizeAndCount = {0, 0};
        if (list == null) return new long[] {0, 0};
        sizeAndCount[0] = list.size();
        for (RingtoneBean ringtoneBean : list) {
            sizeAndCount[1] += ringtoneBean.getSize();
        }
        // The list is only used for these totals, so it is cleared once summed.
        list.clear();
        return sizeAndCount;
    }
}
