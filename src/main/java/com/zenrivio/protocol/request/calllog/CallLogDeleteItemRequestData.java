package com.zenrivio.protocol.request.calllog;

public class CallLogDeleteItemRequestData {
    private String id;

    public String getId() {
        return id;
    }
}
