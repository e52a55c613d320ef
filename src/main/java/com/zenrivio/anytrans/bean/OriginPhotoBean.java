package com.zenrivio.anytrans.bean;

import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * One photo of the media store: url is its path; createTime and modifiedTime are in seconds.
 */
public class OriginPhotoBean {
    private String id;
    private String name;
    private String url;
    private long size;
    private long createTime;
    private long modifiedTime;
    private String albumId;
    private String bucketName;
    private int width;
    private int height;

    /**
     * Reads every row of the cursor, from the first on. A null or empty cursor gives an empty list.
     */
    public static List<OriginPhotoBean> cursorToOriginPhotoBeans(Cursor cursor) {
        List<OriginPhotoBean> list = new ArrayList<>();
        if (cursor == null || !cursor.moveToFirst()) {
            return list;
        }
        do {
            list.add(getOriginPhotoBean(cursor));
        } while (cursor.moveToNext());
        return list;
    }

    /**
     * Reads the cursor's current row; columns left out of the projection stay unset. albumId is
     * the media store bucket id.
     */
    public static OriginPhotoBean getOriginPhotoBean(Cursor cursor) {
        OriginPhotoBean bean = new OriginPhotoBean();
        bean.id = getString(cursor, MediaStore.Images.Media._ID);
        bean.name = getString(cursor, MediaStore.Images.Media.DISPLAY_NAME);
        bean.url = getString(cursor, MediaStore.Images.Media.DATA);
        bean.size = getLong(cursor, MediaStore.Images.Media.SIZE);
        bean.createTime = getLong(cursor, MediaStore.Images.Media.DATE_ADDED);
        bean.modifiedTime = getLong(cursor, MediaStore.Images.Media.DATE_MODIFIED);
        bean.albumId = getString(cursor, MediaStore.Images.Media.BUCKET_ID);
        bean.bucketName = getString(cursor, MediaStore.Images.Media.BUCKET_DISPLAY_NAME);
        bean.width = getInt(cursor, MediaStore.Images.Media.WIDTH);
        bean.height = getInt(cursor, MediaStore.Images.Media.HEIGHT);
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

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getUrl() {
        return url;
    }

    public long getSize() {
        return size;
    }

    public long getCreateTime() {
        return createTime;
    }

    public long getModifiedTime() {
        return modifiedTime;
    }

    public String getAlbumId() {
        return albumId;
    }

    public String getBucketName() {
        return bucketName;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
