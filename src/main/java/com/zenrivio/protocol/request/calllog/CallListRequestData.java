package com.zenrivio.protocol.request.calllog;

public class CallListRequestData {
    private String start;
    private String count;

    public String getStart() {
        return start;
    }

    public String getCount() {
        return count;
    }
}
