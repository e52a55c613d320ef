package com.zenrivio.protocol;

import java.util.List;

/**
 * A photo album with the photos it holds.
 */
public class BucketPhotoData {
    private String albumId;
    private String name;
    private int count;
    private String thumbnailUrl;
    private String parentNode;
    private List<PhotoData> photoData;

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getParentNode() {
        return parentNode;
    }

    public void setParentNode(String parentNode) {
        this.parentNode = parentNode;
    }

    public List<PhotoData> getPhotoData() {
        return photoData;
    }

    public void setPhotoData(List<PhotoData> photoData) {
        this.photoData = photoData;
    }
}
