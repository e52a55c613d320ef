/*
 * Plain holder that createFolder in PhotoModel fills with the placeholder photo and the new
 * album's bucket, so that Gson serializes both together as a single response body.
 */
package com.zenrivio.anytrans.model.media.photo;

import com.zenrivio.protocol.BucketResponseData;
import com.zenrivio.protocol.PhotoData;

public class CreateAlbumData {

    private PhotoData photoData;
    private BucketResponseData bucketData;

    public CreateAlbumData(){

    }

    public PhotoData getPhotoData() {
        return photoData;
    }

    public void setPhotoData(PhotoData photoData) {
        this.photoData = photoData;
    }

    public BucketResponseData getBucketData() {
        return bucketData;
    }

    public void setBucketData(BucketResponseData bucketData) {
        this.bucketData = bucketData;
    }
}
