package com.zenrivio.protocol.request.contact;

public class ContactListRequestData {
    private String start;
    private String count;

    public String getStart() {
        return start;
    }

    public String getCount() {
        return count;
    }
}
