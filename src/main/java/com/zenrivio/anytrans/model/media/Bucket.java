/*
 * Groups media items into per-album summaries keyed by album id. buildBuckList is called once per
 * item and fills maps the caller owns. The first item of an album creates its BucketResponseData,
 * takes the thumbnail from the supplier and registers the album's parent folder with MediaConfig;
 * later items only raise the count. setCameraAlbumFirst then turns the filled album map into a
 * list with camera albums in front.
 */
package com.zenrivio.anytrans.model.media;

import android.text.TextUtils;

import com.zenrivio.anytrans.config.MediaConfig;
import com.zenrivio.lambdainterfacelib.ISupplier;
import com.zenrivio.protocol.BucketResponseData;

import java.io.File;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class Bucket {
    private Map<String, Integer> pool;
    private Map<String, BucketResponseData> albumMap;


    /**
     * Adapts a one-method callback to ISupplier, so a lambda for onFillCovertId can be passed as
     * the supplier to buildBuckList.
     */
    public interface OnFillBucketId extends ISupplier<String> {
        String onFillCovertId();

        @Override
        default String get() {
            return onFillCovertId();
        }
    }

    public Bucket() {

    }

    public Bucket(Map<String, Integer> pool, Map<String, BucketResponseData> albumMap) {
        this.pool = pool;
        this.albumMap = albumMap;
    }

    /**
     * The supplier is called only for an album's first item, so the thumbnail comes from that
     * item. Both maps must come from the two-argument constructor.
     */
    public void buildBuckList(String src, String albumName, String albumId, ISupplier<String> s) {
        if (!pool.containsKey(albumId)) {
            BucketResponseData data = new BucketResponseData();

            data.setCount(1);
            data.setAlbumId(albumId);
            data.setName(albumName);
            data.setThumbnailUrl(s.get());


            File file = new File(src);

            albumMap.put(albumId, data);

            String parentPath = file.getParent();

            // Only the parent folder's own name is kept, so "/sdcard/DCIM/Camera/a.mp4" gives
            // "Camera".
            data.setParentNode(new File(parentPath).getName());

            MediaConfig.getInstance().put(albumId, parentPath);

            pool.put(albumId, 1);
        } else {
            BucketResponseData data = albumMap.get(albumId);
            data.setCount(data.getCount() + 1);
        }
    }

    public List<BucketResponseData> setCameraAlbumFirst(Map<String, BucketResponseData> map) {
        if (map == null) {
            return null;
        }

        LinkedList<BucketResponseData> list = new LinkedList<>();

        // Entries whose thumbnail contains "DCIM" go to the front through addFirst, so several of
        // them end up in reverse iteration order: A(DCIM), B, C(DCIM) yields C, A, B.
        for (String strKey : map.keySet()) {
            String thumbnailUrl = map.get(strKey).getThumbnailUrl();

            if (!TextUtils.isEmpty(thumbnailUrl) && thumbnailUrl.contains("DCIM")) {
                list.addFirst(map.get(strKey));
                continue;
            }

            list.add(map.get(strKey));
        }

        return list;

    }
}
