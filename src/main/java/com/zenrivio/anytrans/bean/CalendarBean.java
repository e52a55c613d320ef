package com.zenrivio.anytrans.bean;

import android.database.Cursor;
import android.provider.CalendarContract;

import java.util.ArrayList;
import java.util.List;

/**
 * One calendar of the system calendar provider and the account it belongs to.
 */
public class CalendarBean {
    private int id;
    private String displayName;
    private String accountName;
    private String accountType;
    private String accountColor;

    /**
     * Reads every row of the cursor, from the first on. A null or empty cursor gives an empty list.
     */
    public static List<CalendarBean> cursorToCalendar(Cursor cursor) {
        List<CalendarBean> list = new ArrayList<>();
        if (cursor == null || !cursor.moveToFirst()) {
            return list;
        }
        do {
            list.add(getCalendar(cursor));
        } while (cursor.moveToNext());
        return list;
    }

    /**
     * The color is kept as the decimal text of the calendar's color; it is "" when the projection
     * has no color column.
     */
    private static CalendarBean getCalendar(Cursor cursor) {
        CalendarBean bean = new CalendarBean();
        bean.id = getInt(cursor, CalendarContract.Calendars._ID);
        bean.displayName = getString(cursor, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME);
        bean.accountName = getString(cursor, CalendarContract.Calendars.ACCOUNT_NAME);
        bean.accountType = getString(cursor, CalendarContract.Calendars.ACCOUNT_TYPE);
        int colorIndex = cursor.getColumnIndex(CalendarContract.Calendars.CALENDAR_COLOR);
        bean.accountColor = colorIndex == -1 ? "" : String.valueOf(cursor.getInt(colorIndex));
        return bean;
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 ? null : cursor.getString(index);
    }

    private static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 ? 0 : cursor.getInt(index);
    }

    public int getId() {
        return id;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAccountName() {
        return accountName;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getAccountColor() {
        return accountColor;
    }
}
