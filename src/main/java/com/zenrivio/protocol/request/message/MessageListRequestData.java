package com.zenrivio.protocol.request.message;

public class MessageListRequestData {
    private String start;
    private String count;

    public String getStart() {
        return start;
    }

    public String getCount() {
        return count;
    }
}
