package com.zenrivio.protocol.request.calendar;

public class CalendarRequestListData {
}
