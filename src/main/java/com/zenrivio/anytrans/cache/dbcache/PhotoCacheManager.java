/*
 * Caches original photo beans grouped by a string group name, and thumbnail beans by string key.
 * Loaders hand in whole maps. Readers ask for one group, for all groups merged, or for the live
 * thumbnail map.
 */
package com.zenrivio.anytrans.cache.dbcache;

import com.zenrivio.anytrans.bean.OriginPhotoBean;
import com.zenrivio.anytrans.bean.ThumbnailBean;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PhotoCacheManager {
    private static volatile PhotoCacheManager instance;
    /**
     * Group name to the photos in that group. The setter holds the caller's map, so changes made
     * here affect it as well.
     */
    private Map<String, List<OriginPhotoBean>> originPhotoBeans = new HashMap<>();
    private Map<String, ThumbnailBean> thumbnailPhotoOperaDbMap = new HashMap<>();

    public static PhotoCacheManager getInstance() {
        if (instance == null) {
            synchronized (PhotoCacheManager.class) {
                if (instance == null) {
                    instance = new PhotoCacheManager();
                }
            }
        }
        return instance;
    }

    private PhotoCacheManager() {

    }


    /**
     * With a null group name, this returns a new list that merges every group. An unknown name
     * gives a fresh empty list, which is not stored in the map.
     */
    public List<OriginPhotoBean> getOriginPhotoBeans(String groupName) {
        if (groupName == null) {
            Collection<List<OriginPhotoBean>> values = originPhotoBeans.values();
            List<OriginPhotoBean> photoBeans = new ArrayList<>();
            for (List<OriginPhotoBean> value : values) {
                photoBeans.addAll(value);
            }
            return photoBeans;
        }
        if (!originPhotoBeans.containsKey(groupName)) {
            return new ArrayList<>();
        }
        // Returns the stored list itself, not a copy.
        return originPhotoBeans.get(groupName);
    }

    public void setOriginPhotoBeans(Map<String, List<OriginPhotoBean>> originPhotoBeans) {
        this.originPhotoBeans = originPhotoBeans;
    }

    public Map<String, ThumbnailBean> getThumbnailPhotoOperaDbMap() {
        return thumbnailPhotoOperaDbMap;
    }

    public void setThumbnailPhotoOperaDbMap(Map<String, ThumbnailBean> thumbnailPhotoOperaDbMap) {
        this.thumbnailPhotoOperaDbMap = thumbnailPhotoOperaDbMap;
    }

    /**
     * Empties both maps in place, including any maps passed in through the setters.
     */
    public void clear() {
        this.thumbnailPhotoOperaDbMap.clear();
        this.originPhotoBeans.clear();
    }
}
