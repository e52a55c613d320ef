/*
 * Reads every stored photo, groups the photos into albums and returns the albums as one serialized
 * protobuf device message in an in-memory stream. Each photo row is fed into a PhotoBucket, which
 * fills the two maps it was built with. The album map is then put in order by setCameraAlbumFirst,
 * and each album becomes an IMBAlbum holding one Photo entry per item. Only the album list of the
 * device message is set.
 */
package com.zenrivio.anytrans.model.googlebuf.backup.getdata;

import com.zenrivio.anytrans.IMBDeviceOuterClass;
import com.zenrivio.anytrans.db.PhotoOperaDb;
import com.zenrivio.anytrans.model.media.PhotoBucket;
import com.zenrivio.anytrans.util.UrlUtil;
import com.zenrivio.protocol.BucketPhotoData;
import com.zenrivio.protocol.PhotoData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BackupPhoto {

    public InputStream getPhoto() {
        List<PhotoData> list = new PhotoOperaDb().queryAll();

        // Both maps are handed to PhotoBucket and filled by it. bucketHashMap is read again after
        // the loop, so it must be the same instance that was given to the constructor.
        HashMap<String, Integer> bucketNumber = new HashMap<>();
        HashMap<String, BucketPhotoData> bucketHashMap = new HashMap<>();
        PhotoBucket photoBucket = new PhotoBucket(bucketNumber, bucketHashMap);
        // A null query result leaves both maps empty, which gives a device message with no albums.
        if (list != null) {
            for (PhotoData photoData : list) {
                // Copied into a local so that the lambda captures this photo's URL. The supplier
                // yields the encoded URL followed by "?filetype=image".
                String url=photoData.getUrl();
                photoBucket.buildBuckList(photoData, () -> UrlUtil.urlEncode(url)+"?filetype=image");
            }
        }
        // The albums are built in the order of the list returned here.
        List<BucketPhotoData> bucketList = photoBucket.setCameraAlbumFirst(bucketHashMap);
        List<IMBDeviceOuterClass.IMBAlbum> buckets = new ArrayList<>();
        for (BucketPhotoData bucket : bucketList) {
            List<IMBDeviceOuterClass.IMBAlbum.Photo> photos = new ArrayList<>();
            // Bucket items come back typed as Object and are cast to PhotoData.
            for (Object item : bucket.getPhotoData()) {
                PhotoData photoData = (PhotoData) item;
                // Protobuf setters reject null, so every nullable string is replaced by an empty
                // string. The id is parsed with Long.parseLong, so an id that is not numeric
                // throws NumberFormatException.
                photos.add(IMBDeviceOuterClass.IMBAlbum.Photo.newBuilder().
                        setPAlbumName(bucket.getName() == null ? "" : bucket.getName()).
                        setPCreateTime(photoData.getCreateTime()).
                        setPModifiedTime(photoData.getModifiedTime()).
                        setPDownloadUrl(photoData.getDownloadUrl() == null ? "" : photoData.getDownloadUrl()).
                        setPHeight(photoData.getHeight()).
                        setPWidth(photoData.getWidth()).
                        setPId(IMBDeviceOuterClass.Idenfitifier.newBuilder().setIdInt(Long.parseLong(photoData.getId())).build()).
                        setPName(photoData.getName() == null ? "" : photoData.getName()).
                        setPSize(photoData.getSize()).
                        setPUrl(photoData.getUrl() == null ? "" : photoData.getUrl()).
                        setPThumbnailUrl(photoData.getThumbnailUrl() == null ? "" : photoData.getThumbnailUrl()).build()
                );
            }
            // The album count is taken from the bucket, not from the number of photos just built.
            buckets.add(IMBDeviceOuterClass.IMBAlbum.newBuilder().addAllPhoto(photos).setACount(bucket.getCount()).setAName(bucket.getName() == null ? "" : bucket.getName()).setAParent(bucket.getParentNode() == null ? "" : bucket.getParentNode()).build());
        }

        IMBDeviceOuterClass.IMBDevice iMBDevice =
                IMBDeviceOuterClass.IMBDevice.newBuilder()
                        .addAllAlbum(buckets)
                        .build();
        // The whole message is serialized into memory before the stream is returned.
        return new ByteArrayInputStream(iMBDevice.toByteArray());
    }


}
