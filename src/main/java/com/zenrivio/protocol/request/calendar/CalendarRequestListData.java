package com.zenrivio.protocol.request.calendar;

public class CalendarRequestListData {
    private String start;
    private String count;

    public String getStart() {
        return start;
    }

    public String getCount() {
        return count;
    }
}
