package com.zenrivio.protocol.request.photo;

public class PhotoDeleteAlbumRequestData {
    private String albumId;

    public String getAlbumId() {
        return albumId;
    }
}
