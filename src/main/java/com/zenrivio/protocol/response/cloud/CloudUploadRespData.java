package com.zenrivio.protocol.response.cloud;

public class CloudUploadRespData {
    private String id;

    public String getId() {
        return id;
    }
}
