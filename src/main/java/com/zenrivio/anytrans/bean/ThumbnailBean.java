package com.zenrivio.anytrans.bean;

import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;
import java.util.List;

/**
 * One image thumbnail of the media store: url is its path, imageId the id of the photo it shows.
 */
public class ThumbnailBean {
    private String id;
    private String url;
    private String imageId;

    /**
     * Reads every row of the cursor, from the first on. A null or empty cursor gives an empty list.
     */
    public static List<ThumbnailBean> cursorToThumbnailBeans(Cursor cursor) {
        List<ThumbnailBean> list = new ArrayList<>();
        if (cursor == null || !cursor.moveToFirst()) {
            return list;
        }
        do {
            list.add(getThumbnailBean(cursor));
        } while (cursor.moveToNext());
        return list;
    }

    public static ThumbnailBean getThumbnailBean(Cursor cursor) {
        ThumbnailBean bean = new ThumbnailBean();
        bean.id = getString(cursor, MediaStore.Images.Thumbnails._ID);
        bean.url = getString(cursor, MediaStore.Images.Thumbnails.DATA);
        bean.imageId = getString(cursor, MediaStore.Images.Thumbnails.IMAGE_ID);
        return bean;
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 ? null : cursor.getString(index);
    }

    public String getId() {
        return id;
    }

    public String getUrl() {
        return url;
    }

    public String getImageId() {
        return imageId;
    }
}
