package com.zenrivio.protocol.request.photo;

public class PhotoDeleteItemRequestData {
    private String id;
    private String thumbnailId;

    public String getId() {
        return id;
    }

    public String getThumbnailId() {
        return thumbnailId;
    }
}
