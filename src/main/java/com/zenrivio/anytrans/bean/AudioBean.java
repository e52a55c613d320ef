package com.zenrivio.anytrans.bean;

import android.database.Cursor;
import android.provider.BaseColumns;
import android.provider.MediaStore;
import android.text.TextUtils;

import com.zenrivio.anytrans.model.media.audio.AudioThumbnail;
import com.zenrivio.anytrans.util.UrlUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * One audio file of the media store. createTime and modifiedTime are in seconds, duration in
 * milliseconds; genre, sample rate, bit rate, channels and artwork are not in the media store
 * columns read here and stay unset.
 */
public class AudioBean {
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
    private String genre;
    private long size;
    private long duration;
    private long createTime;
    private long modifiedTime;
    private int track;
    private int year;
    private int sampleRate;
    private int bitRate;
    private int channels;
    private byte[] artwork;

    private static final AudioThumbnail THUMBNAIL = new AudioThumbnail();

    /**
     * Reads every row of the cursor, from the first on. A null or empty cursor gives an empty list.
     */
    public static List<AudioBean> cursorToAudioBean(Cursor cursor) {
        List<AudioBean> list = new ArrayList<>();
        if (cursor == null || !cursor.moveToFirst()) {
            return list;
        }
        do {
            list.add(getAudioBean(cursor));
        } while (cursor.moveToNext());
        return list;
    }

    /**
     * Reads the cursor's current row; columns left out of the projection stay unset. The parent
     * folder gives parent and bucketName. The thumbnail url carries the audio and album ids that
     * the audio thumbnail is read from.
     */
    public static AudioBean getAudioBean(Cursor cursor) {
        AudioBean bean = new AudioBean();
        bean.id = getLong(cursor, BaseColumns._ID);
        bean.name = getString(cursor, MediaStore.Audio.AudioColumns.DISPLAY_NAME);
        bean.title = getString(cursor, MediaStore.Audio.AudioColumns.TITLE);
        bean.url = getString(cursor, MediaStore.Audio.AudioColumns.DATA);
        bean.album = getString(cursor, MediaStore.Audio.AudioColumns.ALBUM);
        bean.albumId = getLong(cursor, MediaStore.Audio.AudioColumns.ALBUM_ID);
        bean.artist = getString(cursor, MediaStore.Audio.AudioColumns.ARTIST);
        bean.size = getLong(cursor, MediaStore.Audio.AudioColumns.SIZE);
        bean.duration = getLong(cursor, MediaStore.Audio.AudioColumns.DURATION);
        bean.createTime = getLong(cursor, MediaStore.Audio.AudioColumns.DATE_ADDED);
        bean.modifiedTime = getLong(cursor, MediaStore.Audio.AudioColumns.DATE_MODIFIED);
        bean.track = getInt(cursor, MediaStore.Audio.AudioColumns.TRACK);
        bean.year = getInt(cursor, MediaStore.Audio.AudioColumns.YEAR);
        if (!TextUtils.isEmpty(bean.url)) {
            File file = new File(bean.url);
            bean.parent = file.getParent();
            File parentFile = file.getParentFile();
            bean.bucketName = parentFile == null ? null : parentFile.getName();
            bean.downloadUrl = UrlUtil.urlEncode(bean.url) + "?category=download";
        }
        bean.thumbnailUrl = "/" + THUMBNAIL.getBase64ThumbnailUrl(bean.id + "", bean.albumId + "") + "?filetype=audio";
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

    private static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 ? 0 : cursor.getInt(index);
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getDownloadUrl() {
        return downloadUrl;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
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

    public void setAlbum(String album) {
        this.album = album;
    }

    public long getAlbumId() {
        return albumId;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public String getGenre() {
        return genre;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public int getTrack() {
        return track;
    }

    public int getYear() {
        return year;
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
