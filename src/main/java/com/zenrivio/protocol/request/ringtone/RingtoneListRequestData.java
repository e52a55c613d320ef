package com.zenrivio.protocol.request.ringtone;

public class RingtoneListRequestData {
    private String start;
    private String count;

    public String getStart() {
        return start;
    }

    public String getCount() {
        return count;
    }
}
