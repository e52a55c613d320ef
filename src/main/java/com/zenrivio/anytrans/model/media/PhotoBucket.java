/*
 * Builds per-album photo groups keyed by album id, like Bucket, but also keeps every PhotoData of
 * the album. The first photo of an album creates a BucketPhotoData with count 1 and the supplier's
 * thumbnail, and records the parent folder in MediaConfig. Each later photo raises the count and
 * is appended. setCameraAlbumFirst orders the result with DCIM albums first.
 */
package com.zenrivio.anytrans.model.media;

import android.text.TextUtils;

import com.zenrivio.anytrans.config.MediaConfig;
import com.zenrivio.lambdainterfacelib.ISupplier;
import com.zenrivio.protocol.BucketPhotoData;
import com.zenrivio.protocol.PhotoData;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class PhotoBucket {
    private Map<String, Integer> pool;
    private Map<String, BucketPhotoData> albumMap;


    public PhotoBucket() {

    }

    public PhotoBucket(Map<String, Integer> pool, Map<String, BucketPhotoData> albumMap) {
        this.pool = pool;
        this.albumMap = albumMap;
    }

    public void buildBuckList(PhotoData imageData, ISupplier<String> s) {
        if (!pool.containsKey(imageData.getAlbumId())) {
            BucketPhotoData data = new BucketPhotoData();
            data.setPhotoData(new ArrayList<>());

            data.getPhotoData().add(imageData);

            data.setCount(1);
            data.setAlbumId(imageData.getAlbumId());
            data.setThumbnailUrl(s.get());

            File file = new File(imageData.getUrl());


            albumMap.put(imageData.getAlbumId(), data);

            // The parent node holds the full folder path and the name holds its last segment:
            // "/storage/emulated/0/DCIM/Camera/a.jpg" gives "/storage/emulated/0/DCIM/Camera" and
            // "Camera".
            String parent = file.getParent();
            data.setParentNode(new File(parent).getAbsolutePath());
            data.setName(new File(parent).getName());

            MediaConfig.getInstance().put(imageData.getAlbumId(), parent);

            // pool only marks album ids already seen; the counts live in albumMap.
            pool.put(imageData.getAlbumId(), 1);
        } else {
            BucketPhotoData data = albumMap.get(imageData.getAlbumId());
            data.setCount(data.getCount() + 1);
            data.getPhotoData().add(imageData);
        }
    }

    public List<BucketPhotoData> setCameraAlbumFirst(Map<String, BucketPhotoData> map) {
        if (map == null) {
            return null;
        }

        LinkedList<BucketPhotoData> list = new LinkedList<>();

        for (String strKey : map.keySet()) {
            String thumbnailUrl = map.get(strKey).getThumbnailUrl();

            // addFirst puts each DCIM album ahead of all others, so those albums end up in reverse
            // of the map's iteration order.
            if (!TextUtils.isEmpty(thumbnailUrl) && thumbnailUrl.contains("DCIM")) {
                list.addFirst(map.get(strKey));
                continue;
            }

            list.add(map.get(strKey));
        }

        return list;

    }

}
