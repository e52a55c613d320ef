package com.zenrivio.protocol.request.video;

public class VideoDeleteItemRequestData {
    private String id;

    public String getId() {
        return id;
    }
}
