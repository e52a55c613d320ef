/*
 * Keeps one shared cache from album ids to album names, plus screen width and height values stored
 * by whoever sets them. A lookup that misses the cache runs an album listing through PhotoModel
 * and then checks the cache again. The map only grows through put.
 */
package com.zenrivio.anytrans.config;

import com.zenrivio.anytrans.model.media.photo.PhotoModel;

import java.util.HashMap;
import java.util.Map;

/**
 *
 *
 * 相册文件的相册名称映射
 */
public class MediaConfig {
    /**
     * 单例模式
     */
    private volatile static MediaConfig instance;

    /**
     * 相册ID 相册名称映射
     */
    private Map<String, String> bucketMap = new HashMap<>();

    /**
     * Double-checked creation: the volatile field lets the first null test skip the lock once the
     * instance exists.
     */
    public static MediaConfig getInstance() {
        if (instance == null) {
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    instance = new MediaConfig();
                }
            }
        }
        return instance;
    }

    private MediaConfig() {
    }

    public void put(String key, String value) {
        // The first name stored for an id wins; later puts with the same id are ignored.
        if (!bucketMap.containsKey(key)) {
            bucketMap.put(key, value);
        }
    }

    /**
     * 根据相册ID，取相册名称
     *
     * @param albumId
     * @return
     */
    public String getAlbumFolder(String albumId) {
        if (bucketMap.containsKey(albumId)) {
            return bucketMap.get(albumId);
        } else {
            //如果没有，那么需要重新去索引数据库进行查询
            PhotoModel photoModel = new PhotoModel();
            // The second lookup finds the id only if this listing calls put for it; otherwise the
            // method returns null.
            photoModel.albumList();
            if (bucketMap.containsKey(albumId)) {
                return bucketMap.get(albumId);
            }
        }
        return null;
    }

    private int screenWidth;

    /**
     * Returns 0 until setScreenWidth is called, and the same holds for the height.
     */
    public int getScreenWidth() {
        return screenWidth;
    }

    public void setScreenWidth(int screenWidth) {
        this.screenWidth = screenWidth;
    }

    private int screenHeight;

    public int getScreenHeight() {
        return screenHeight;
    }

    public void setScreenHeight(int screenHeight) {
        this.screenHeight = screenHeight;
    }
}
