package com.zenrivio.protocol.request.video;

public class VideoListRequestData {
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
