package com.zenrivio.protocol.request.contact;

public class ContactId {
    private String id;

    public String getId() {
        return id;
    }
}
