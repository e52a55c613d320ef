/*
 * A request body listing the calendar entries to delete as CalendarDeleteItemRequestData items.
 * The setter and getter share the caller's list reference, and the list is null until it is set.
 */
package com.zenrivio.protocol.request.calendar;

import java.util.List;

public class CalendarDeleteRequestData {
   private List<CalendarDeleteItemRequestData> delCalendar;

    public List<CalendarDeleteItemRequestData> getDelCalendar() {
        return delCalendar;
    }

    public void setDelCalendar(List<CalendarDeleteItemRequestData> delCalendar) {
        this.delCalendar = delCalendar;
    }
}
