package com.zenrivio.protocol.request.photo;

public class PhotoListRequestData {
    private String start;
    private String count;
    private String albumId;

    public String getStart() {
        return start;
    }

    public String getCount() {
        return count;
    }

    public String getAlbumId() {
        return albumId;
    }
}
