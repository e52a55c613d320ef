package com.zenrivio.protocol.request.calendar;

public class CalendarDeleteItemRequestData {
}
