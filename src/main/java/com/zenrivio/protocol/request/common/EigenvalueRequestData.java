package com.zenrivio.protocol.request.common;

public class EigenvalueRequestData {
    private String start;
    private String count;

    public String getStart() {
        return start;
    }

    public String getCount() {
        return count;
    }
}
