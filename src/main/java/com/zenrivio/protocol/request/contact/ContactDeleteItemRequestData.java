package com.zenrivio.protocol.request.contact;

public class ContactDeleteItemRequestData {
    private String id;
    private String rowContactId;

    public String getId() {
        return id;
    }

    public String getRowContactId() {
        return rowContactId;
    }
}
