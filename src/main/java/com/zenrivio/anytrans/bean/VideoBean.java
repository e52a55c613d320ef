package com.zenrivio.anytrans.bean;

import android.database.Cursor;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenrivio.anytrans.util.UrlUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One video of the media store. createTime and modifiedTime are in seconds, duration in
 * milliseconds; sample rate, bit rate, channels and artwork are not in the media store columns
 * read here and stay unset.
 */
public class VideoBean {
    private long id;
    private String name;
    private String title;
    private String url;
    private String downloadUrl;
    private String thumbnailUrl;
    private String parent;
    private String bucketName;
    private String album;
    private long albumId;
    private String artist;
    private long size;
    private long duration;
    private long createTime;
    private long modifiedTime;
    private int sampleRate;
    private int bitRate;
    private int channels;
    private byte[] artwork;

    /**
     * Reads every row of the cursor, from the first on. A null or empty cursor gives an empty list.
     */
    public static List<VideoBean> cursorToVideoBean(Cursor cursor) {
        List<VideoBean> list = new ArrayList<>();
        if (cursor == null || !cursor.moveToFirst()) {
            return list;
        }
        do {
            list.add(getVideoBean(cursor));
        } while (cursor.moveToNext());
        return list;
    }

    /**
     * Reads the cursor's current row; columns left out of the projection stay unset. albumId is
     * the media store bucket id.
     */
    public static VideoBean getVideoBean(Cursor cursor) {
        VideoBean bean = new VideoBean();
        bean.id = getLong(cursor, MediaStore.Video.Media._ID);
        bean.name = getString(cursor, MediaStore.Video.Media.DISPLAY_NAME);
        bean.title = getString(cursor, MediaStore.Video.Media.TITLE);
        bean.url = getString(cursor, MediaStore.Video.Media.DATA);
        bean.album = getString(cursor, MediaStore.Video.Media.ALBUM);
        bean.albumId = getLong(cursor, MediaStore.Video.Media.BUCKET_ID);
        bean.bucketName = getString(cursor, MediaStore.Video.Media.BUCKET_DISPLAY_NAME);
        bean.artist = getString(cursor, MediaStore.Video.Media.ARTIST);
        bean.size = getLong(cursor, MediaStore.Video.Media.SIZE);
        bean.duration = getLong(cursor, MediaStore.Video.Media.DURATION);
        bean.createTime = getLong(cursor, MediaStore.Video.Media.DATE_ADDED);
        bean.modifiedTime = getLong(cursor, MediaStore.Video.Media.DATE_MODIFIED);
        if (!TextUtils.isEmpty(bean.url)) {
            bean.parent = new File(bean.url).getParent();
            String encode = UrlUtil.urlEncode(bean.url);
            bean.downloadUrl = encode + "?category=download";
            bean.thumbnailUrl = encode + "?filetype=video";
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

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public String getParent() {
        return parent;
    }

    public String getBucketName() {
        return bucketName;
    }

    public String getAlbum() {
        return album;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getArtist() {
        return artist;
    }

    public long getSize() {
        return size;
    }

    public long getDuration() {
        return duration;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public int getBitRate() {
        return bitRate;
    }

    public int getChannels() {
        return channels;
    }

    public byte[] getArtwork() {
        return artwork;
    }
}
