package com.zenrivio.protocol.request.calendar;

public class CalendarEventListRequestData {
    private String start;
    private String count;
    private String calendarId;

    public String getStart() {
        return start;
    }

    public String getCount() {
        return count;
    }

    public String getCalendarId() {
        return calendarId;
    }
}
