package com.zenrivio.anytrans.bean;

import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenrivio.anytrans.util.UrlUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * One ringtone of the media store; data is its path. createTime and modifiedTime are in seconds,
 * duration in milliseconds.
 */
public class RingtoneBean {
    private long id;
    private String data;
    private String mimeType;
    private long size;
    private String displayName;
    private long duration;
    private String title;
    private String album;
    private String artist;
    private long createTime;
    private long modifiedTime;
    private String downloadUrl;

    /**
     * Reads every row of the cursor, from the first on. A null or empty cursor gives an empty list.
     */
    public static List<RingtoneBean> cursorToRingtone(Cursor cursor) {
        List<RingtoneBean> list = new ArrayList<>();
        if (cursor == null || !cursor.moveToFirst()) {
            return list;
        }
        do {
            list.add(getRingtone(cursor));
        } while (cursor.moveToNext());
        return list;
    }

    private static RingtoneBean getRingtone(Cursor cursor) {
        RingtoneBean bean = new RingtoneBean();
        bean.id = getLong(cursor, MediaStore.Audio.Media._ID);
        bean.data = getString(cursor, MediaStore.Audio.Media.DATA);
        bean.mimeType = getString(cursor, MediaStore.Audio.Media.MIME_TYPE);
        bean.size = getLong(cursor, MediaStore.Audio.Media.SIZE);
        bean.displayName = getString(cursor, MediaStore.Audio.Media.DISPLAY_NAME);
        bean.duration = getLong(cursor, MediaStore.Audio.Media.DURATION);
        bean.title = getString(cursor, MediaStore.Audio.Media.TITLE);
        bean.album = getString(cursor, MediaStore.Audio.Media.ALBUM);
        bean.artist = getString(cursor, MediaStore.Audio.Media.ARTIST);
        bean.createTime = getLong(cursor, MediaStore.Audio.Media.DATE_ADDED);
        bean.modifiedTime = getLong(cursor, MediaStore.Audio.Media.DATE_MODIFIED);
        if (!TextUtils.isEmpty(bean.data)) {
            bean.downloadUrl = UrlUtil.urlEncode(bean.data) + "?category=download";
        }
        return bean;
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 ? null : cursor.getString(index);
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 ? 0 : cursor.getLong(index);
    }

    public long getId() {
        return id;
    }

    public String getData() {
        return data;
    }

    public long getSize() {
        return size;
    }

    public String getDisplayName() {
        return displayName;
    }

    public long getDuration() {
        return duration;
    }

    public String getTitle() {
        return title;
    }

    public String getAlbum() {
        return album;
    }

    public String getArtist() {
        return artist;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }
}
