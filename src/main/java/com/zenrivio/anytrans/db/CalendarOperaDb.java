/*
 * Lists the device's calendars from the CalendarContract Calendars table and removes rows from the
 * Events table, using the application context's ContentResolver. queryAll and pageQurery check
 * READ_CALENDAR and read calendar id, display name, account name and type, plus color where the
 * projection asks for it, ordered by descending _id. They convert the cursor with
 * CalendarBean.cursorToCalendar, and their failures are logged and give null. delete and erase act
 * on event rows and report whether at least one row was removed.
 */
package com.zenrivio.anytrans.db;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;

import androidx.core.app.ActivityCompat;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.bean.CalendarBean;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;

import java.util.List;

public class CalendarOperaDb implements IOperaDb<CalendarBean> {
    private static final String TAG = CalendarBean.class.getName();
    @Override
    public CalendarBean qurery(String tableName, String whereCause) {
        return null;
    }

    /**
     * Returns every calendar on the device, newest _id first, or null if the query or the
     * conversion throws. A missing READ_CALENDAR permission throws SecurityException before the
     * try.
     */
    @Override
    public List<CalendarBean> queryAll() {
        List<CalendarBean> list = null;
        Cursor cursor = null;
        Context context = MainApplication.getContext();
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException();
        }
        ContentResolver cr = context.getContentResolver();
        Uri uri = CalendarContract.Calendars.CONTENT_URI;
        try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Bundle bundle = new Bundle();
                bundle.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, CalendarContract.Calendars._ID + " DESC");
                cursor = cr.query(uri, new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CalendarContract.Calendars.ACCOUNT_NAME, CalendarContract.Calendars.ACCOUNT_TYPE,CalendarContract.Calendars.CALENDAR_COLOR}, bundle, null);
            } else {
                cursor = cr.query(uri, new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CalendarContract.Calendars.ACCOUNT_NAME, CalendarContract.Calendars.ACCOUNT_TYPE}, null, null, CalendarContract.Calendars._ID + " desc");
            }
            list = CalendarBean.cursorToCalendar(cursor);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "query calendar ex:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Pages over all calendars with no selection, newest _id first, and normalises limit and
     * offset through toNumber before they reach the SQL.
     */
    @Override
    public List<CalendarBean> pageQurery(String offset, String limit, String calendarId) {
        List<CalendarBean> list = null;
        Cursor cursor = null;
        Context context = MainApplication.getContext();
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException();
        }
        ContentResolver cr = context.getContentResolver();
        Uri uri = CalendarContract.Calendars.CONTENT_URI;
        try {
            // A null or non-numeric offset or limit throws here, is logged, and null is returned.
            String limitValue = toNumber(limit);
            String offsetValue = toNumber(offset);
            // Same paging shape as for events: limit "10" and offset "30" give "_id desc limit 10
            // offset 30" before R and "10 offset 30" as the limit argument from R on.
            String sortOrder = CalendarContract.Calendars._ID + StringUtils.format(" desc limit %s offset %s", limitValue, offsetValue);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Bundle bundle = new Bundle();
                bundle.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, CalendarContract.Calendars._ID + " DESC");
                bundle.putString(ContentResolver.QUERY_ARG_SQL_LIMIT, StringUtils.format("%s offset %s", limitValue, offsetValue));
                cursor = cr.query(uri, new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CalendarContract.Calendars.ACCOUNT_NAME, CalendarContract.Calendars.ACCOUNT_TYPE,CalendarContract.Calendars.CALENDAR_COLOR}, bundle, null);
            } else {
                cursor = cr.query(uri, new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, CalendarContract.Calendars.ACCOUNT_NAME, CalendarContract.Calendars.ACCOUNT_TYPE,CalendarContract.Calendars.CALENDAR_COLOR}, null, null, sortOrder);
            }
            list = CalendarBean.cursorToCalendar(cursor);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "query calendar ex:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Applies the same check as in the event class: the text must parse as a long, so only digits
     * with an optional sign reach the limit clause. For example, " 10" becomes "10", while null or
     * "10 x" throws.
     */
    private static String toNumber(String value) {
        return String.valueOf(Long.parseLong(value.trim()));
    }

    /**
     * Deletes the Events row whose _id equals id, and returns true only when a row was removed.
     * Provider failures are logged and give false, while a missing READ_CALENDAR permission throws
     * SecurityException.
     */
    @Override
    public boolean delete(String id) {
        boolean state = false;
        Context context = MainApplication.getContext();
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException();
        }
        try {
            Uri calendarUri = CalendarContract.Events.CONTENT_URI;
            int deleted = context.getContentResolver().delete(calendarUri, CalendarContract.Events._ID + "=?", new String[]{id});
            if (deleted > 0) {
                state = true;
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, e.toString());
        }
        return state;
    }

    /**
     * Deletes every event with a positive _id and returns true if any row was removed. No
     * permission is checked up front, so a SecurityException raised by the provider is caught and
     * logged here and the method returns false.
     */
    @Override
    public boolean erase() {
        boolean state = false;
        Context context = MainApplication.getContext();
        try {
            Uri calendarUri = CalendarContract.Events.CONTENT_URI;
            // The clause "_id> 0" is fixed text with no arguments and matches every row with an
            // ordinary positive id.
            int deleted = context.getContentResolver().delete(calendarUri, CalendarContract.Events._ID + "> 0", null);
            if (deleted > 0) {
                state = true;
            }
        } catch (SecurityException e) {
            LogMessagerUtil.logERROR(TAG, e.getMessage());
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, e.getMessage());
        }
        return state;
    }
}
