package com.zenrivio.anytrans.bean;

import android.database.Cursor;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.List;

/**
 * One event of the system calendar provider; dtstart and dtend are in milliseconds.
 */
public class CalendarEventBean {
    private long id;
    private long calendarId;
    private String title;
    private String description;
    private long dtstart;
    private long dtend;
    private String location;

    /**
     * Reads every row of the cursor, from the first on. A null or empty cursor gives an empty list.
     */
    public static List<CalendarEventBean> cursorToCalendarEvent(Cursor cursor) {
        List<CalendarEventBean> list = new ArrayList<>();
        if (cursor == null || !cursor.moveToFirst()) {
            return list;
        }
        do {
            list.add(getCalendarEvent(cursor));
        } while (cursor.moveToNext());
        return list;
    }

    private static CalendarEventBean getCalendarEvent(Cursor cursor) {
        CalendarEventBean bean = new CalendarEventBean();
        bean.id = getLong(cursor, CalendarContract.Events._ID);
        bean.calendarId = getLong(cursor, CalendarContract.Events.CALENDAR_ID);
        bean.title = getString(cursor, CalendarContract.Events.TITLE);
        bean.description = getString(cursor, CalendarContract.Events.DESCRIPTION);
        bean.dtstart = getLong(cursor, CalendarContract.Events.DTSTART);
        bean.dtend = getLong(cursor, CalendarContract.Events.DTEND);
        bean.location = getString(cursor, CalendarContract.Events.EVENT_LOCATION);
        return bean;
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 ? null : cursor.getString(index);
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 ? 0 : cursor.getLong(index);
    }

    public long getId() {
        return id;
    }

    public long getCalendarId() {
        return calendarId;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public long getDtstart() {
        return dtstart;
    }

    public long getDtend() {
        return dtend;
    }

    public String getLocation() {
        return location;
    }
}
