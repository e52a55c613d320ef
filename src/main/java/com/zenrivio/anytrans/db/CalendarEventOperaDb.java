/*
 * Reads and writes Android calendar events and calendars through the CalendarContract content
 * provider, getting its ContentResolver from the MainApplication context. queryAll(int) and
 * pageQurery check READ_CALENDAR, read one calendar's events newest _id first, and turn the cursor
 * into CalendarEventBean objects. update and insert each write one event row built from a
 * CalendarInsertRequestData. addCalendarAccount and insertCalendarEvent form an import path that
 * avoids duplicates. Each fills a CalendarCacheManager map from the provider while that map is
 * empty, looks up the incoming item by a concatenated key, and inserts only when the lookup yields
 * -1.
 */
package com.zenrivio.anytrans.db;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CalendarContract;

import androidx.core.app.ActivityCompat;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.bean.CalendarEventBean;
import com.zenrivio.anytrans.bean.CalendarInsertBean;
import com.zenrivio.anytrans.cache.dbcache.CalendarCacheManager;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.TimeUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.protocol.request.calendar.CalendarInsertRequestData;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * Holds no state of its own beyond the shared CalendarCacheManager singleton, so each call builds
 * its own cursor or ContentValues.
 */
public class CalendarEventOperaDb implements IOperaDb<CalendarEventBean>, IExOperaDb<CalendarInsertRequestData> {
    private static final String TAG = CalendarEventOperaDb.class.getName();

    /**
     * Returns the events of one calendar ordered by descending _id. It returns null when the query
     * or the cursor conversion throws, but a missing READ_CALENDAR permission throws
     * SecurityException before the try, so callers see that instead of null.
     */
    public List<CalendarEventBean> queryAll(int id) {
        Cursor cursor = null;
        Context context = MainApplication.getContext();
        ContentResolver cr = context.getContentResolver();
        Uri uri = CalendarContract.Events.CONTENT_URI;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException();
        }
        // The id is an int, so concatenating it gives a plain numeric clause; for example, id 3
        // gives "calendar_id=3".
        String whereCause = CalendarContract.Events.CALENDAR_ID + "=" + id;
        List<CalendarEventBean> list = null;
        try {
            // From O on, the selection and sort go in a query-args Bundle, while older devices use
            // the selection/sortOrder overload with the same clause and the same order.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                Bundle bundle = new Bundle();
                bundle.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, whereCause);
                bundle.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, CalendarContract.Events._ID + " DESC");
                cursor = cr.query(uri, new String[]{CalendarContract.Events._ID, CalendarContract.Events.CALENDAR_ID, CalendarContract.Events.TITLE, CalendarContract.Events.DESCRIPTION, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND, CalendarContract.Events.EVENT_LOCATION}, bundle, null);
            } else {
                cursor = cr.query(uri, new String[]{CalendarContract.Events._ID, CalendarContract.Events.CALENDAR_ID, CalendarContract.Events.TITLE, CalendarContract.Events.DESCRIPTION, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND, CalendarContract.Events.EVENT_LOCATION}, whereCause, null, CalendarContract.Events._ID + " desc");
            }
            list = CalendarEventBean.cursorToCalendarEvent(cursor);
        } catch (Exception e) {
            // a failed query yields null
        } finally {
            // Closing in finally releases the cursor whether the conversion succeeded or threw.
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    @Override
    public CalendarEventBean qurery(String tableName, String whereCause) {
        return null;
    }

    @Override
    public List<CalendarEventBean> queryAll() {
        return null;
    }

    /**
     * Returns one page of a calendar's events, newest _id first, with calendarId bound as a
     * selection argument instead of concatenated into the clause.
     */
    @Override
    public List<CalendarEventBean> pageQurery(String offset, String limit, String calendarId) {
        Cursor cursor = null;
        Context context = MainApplication.getContext();
        ContentResolver cr = context.getContentResolver();
        Uri uri = CalendarContract.Events.CONTENT_URI;
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException();
        }
        List<CalendarEventBean> list = null;
        String whereCause = CalendarContract.Events.CALENDAR_ID + "=?";
        String[] whereArgs = new String[]{String.valueOf(calendarId)};
        try {
            // A null or non-numeric offset or limit throws here, inside the try, so the method
            // returns null.
            String limitValue = toNumber(limit);
            String offsetValue = toNumber(offset);
            // Before R the limit and offset ride at the end of the sort order, e.g. limit "20" and
            // offset "40" give "_id desc limit 20 offset 40"; from R on, "20 offset 40" goes in as
            // the SQL limit argument instead.
            String sortOrder = CalendarContract.Events._ID + StringUtils.format(" desc limit %s offset %s", limitValue, offsetValue);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Bundle bundle = new Bundle();
                bundle.putString(ContentResolver.QUERY_ARG_SQL_SELECTION, whereCause);
                bundle.putStringArray(ContentResolver.QUERY_ARG_SQL_SELECTION_ARGS, whereArgs);
                bundle.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER, CalendarContract.Events._ID + " DESC");
                bundle.putString(ContentResolver.QUERY_ARG_SQL_LIMIT, StringUtils.format("%s offset %s", limitValue, offsetValue));
                cursor = cr.query(uri, new String[]{CalendarContract.Events._ID, CalendarContract.Events.CALENDAR_ID, CalendarContract.Events.TITLE, CalendarContract.Events.DESCRIPTION, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND, CalendarContract.Events.EVENT_LOCATION}, bundle, null);
            } else {
                cursor = cr.query(uri, new String[]{CalendarContract.Events._ID, CalendarContract.Events.CALENDAR_ID, CalendarContract.Events.TITLE, CalendarContract.Events.DESCRIPTION, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND, CalendarContract.Events.EVENT_LOCATION}, whereCause, whereArgs, sortOrder);
            }
            list = CalendarEventBean.cursorToCalendarEvent(cursor);
        } catch (Exception e) {
            // a failed query yields null
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return list;
    }

    /**
     * Parsing to long and printing the result back means only a plain integer reaches the SQL
     * text. For example, " 20 " becomes "20", while "20; x" or a value beyond the long range
     * throws NumberFormatException, and null throws NullPointerException.
     */
    private static String toNumber(String value) {
        return String.valueOf(Long.parseLong(value.trim()));
    }

    @Override
    public boolean delete(String id) {
        return false;
    }

    @Override
    public boolean erase() {
        return false;
    }

    /**
     * Rewrites the event whose _id equals requestData.getId() with the request's times, title,
     * description, calendar, location and the current time zone. It returns true only when at
     * least one row changed, provider exceptions are logged and give false, and a missing
     * READ_CALENDAR permission throws SecurityException.
     */
    @Override
    public boolean update(CalendarInsertRequestData requestData) {
        if (ActivityCompat.checkSelfPermission(MainApplication.getContext(), Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException();
        }
        String calendarId = requestData.getCalendarId();
        ContentValues contentValues = new ContentValues();
        contentValues.put(CalendarContract.Events.DTSTART, requestData.getDtstart());
        contentValues.put(CalendarContract.Events.DTEND, requestData.getDtend());
        contentValues.put(CalendarContract.Events.TITLE, requestData.getTitle());
        contentValues.put(CalendarContract.Events.DESCRIPTION, requestData.getDescription());
        contentValues.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        contentValues.put(CalendarContract.Events.EVENT_LOCATION, requestData.getLocation());
        // The time zone comes from TimeUtil.getCurrentTimeZone here, whereas insertCalendarEvent
        // writes TimeZone.getDefault().getID().
        contentValues.put(CalendarContract.Events.EVENT_TIMEZONE, TimeUtil.getCurrentTimeZone());
        boolean state = false;
        try {
            ContentResolver resolver = MainApplication.getContext().getContentResolver();
            Uri uriToUpdate = CalendarContract.Events.CONTENT_URI;
            // The id is bound as a selection argument, so an id with no matching row changes 0
            // rows and the method returns false.
            int changed = resolver.update(uriToUpdate, contentValues, CalendarContract.Events._ID + "=?", new String[]{requestData.getId()});
            if (changed > 0) {
                state = true;
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "update calendar ex:" + e.getMessage());
        }
        return state;
    }

    /**
     * Adds one event built from the same fields as update, and counts it a success only when the
     * provider returns a row Uri. Provider exceptions are logged and give false.
     */
    @Override
    public boolean insert(CalendarInsertRequestData requestData) {
        if (ActivityCompat.checkSelfPermission(MainApplication.getContext(), Manifest.permission.READ_CALENDAR) != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException();
        }
        String calendarId = requestData.getCalendarId();
        ContentValues contentValues = new ContentValues();
        contentValues.put(CalendarContract.Events.DTSTART, requestData.getDtstart());
        contentValues.put(CalendarContract.Events.DTEND, requestData.getDtend());
        contentValues.put(CalendarContract.Events.TITLE, requestData.getTitle());
        contentValues.put(CalendarContract.Events.DESCRIPTION, requestData.getDescription());
        contentValues.put(CalendarContract.Events.CALENDAR_ID, calendarId);
        contentValues.put(CalendarContract.Events.EVENT_LOCATION, requestData.getLocation());
        contentValues.put(CalendarContract.Events.EVENT_TIMEZONE, TimeUtil.getCurrentTimeZone());
        boolean state = false;
        try {
            ContentResolver resolver = MainApplication.getContext().getContentResolver();
            Uri uri = resolver.insert(CalendarContract.Events.CONTENT_URI, contentValues);
            if (uri != null) {
                state = true;
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "insert calendar ex:" + e.getMessage());
        }
        return state;
    }

    /**
     * 创建账户
     *
     * @param accountInfo CalendarInsertBean
     * @return 新账户ID与已存在账户ID
     */
    public long[] addCalendarAccount(CalendarInsertBean accountInfo, boolean nedToQuery) {
        // ids[0] receives the id of a newly created calendar and ids[1] the id found in the cache,
        // and each stays -1 when its path is not taken. For example, an existing match gives {-1,
        // 42}, a fresh insert gives {57, -1}, and a failed insert gives {-1, -1}.
        long[] ids = new long[]{-1, -1};
        long id = -1;
        long existId = -1;
        Map<String, Long> calendarMap = null;
        // When nedToQuery is false, the cache is not consulted, existId stays -1 and a new
        // calendar is inserted.
        if (nedToQuery) {
            // The calendars table is read only while the cached map is empty, and later calls
            // reuse the filled map without reading the provider again.
            if (CalendarCacheManager.getInstance().getCalendarMap().size() == 0) {
                // There is no selection, so every calendar on the device is read from the
                // provider's calendars table.
                try (Cursor cursor = MainApplication.getContext().getContentResolver().query(Uri.parse("content://com.android.calendar/calendars"), new String[]{CalendarContract.Calendars._ID, CalendarContract.Calendars.ACCOUNT_NAME, CalendarContract.Calendars.ACCOUNT_TYPE}, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        calendarMap = new HashMap<>();
                        do {
                            String accountType = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.ACCOUNT_TYPE));
                            String accountName = cursor.getString(cursor.getColumnIndex(CalendarContract.Calendars.ACCOUNT_NAME));
                            long calendarId = cursor.getLong(cursor.getColumnIndex(CalendarContract.Calendars._ID));
                            // The key is the account name followed by the account type with no
                            // separator; for example, "user" + "LOCAL" gives "userLOCAL". A later
                            // row with the same key overwrites the earlier id.
                            calendarMap.put(accountName + accountType, calendarId);
                        } while (cursor.moveToNext());
                        // The map is stored only when the cursor has at least one row, so an empty
                        // provider leaves the cache empty and the next call queries again.
                        CalendarCacheManager.getInstance().setCalendarMap(calendarMap);
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // This lookup runs even when the provider read failed, using whatever the cache holds.
            // The key is built the same way as when the map was filled.
            existId = CalendarCacheManager.getInstance().getCalendarMap(accountInfo.getAccountName() + accountInfo.getAccountType());
        }


        if (existId == -1) {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Calendars.NAME, accountInfo.getName());
            values.put(CalendarContract.Calendars.ACCOUNT_NAME, accountInfo.getAccountName());
            values.put(CalendarContract.Calendars.ACCOUNT_TYPE, accountInfo.getAccountType());
            values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, accountInfo.getDisplayName());
            values.put(CalendarContract.Calendars.VISIBLE, 1);
            values.put(CalendarContract.Calendars.CALENDAR_COLOR, Color.BLUE);
            values.put(CalendarContract.Calendars.CALENDAR_ACCESS_LEVEL, CalendarContract.Calendars.CAL_ACCESS_OWNER);
            values.put(CalendarContract.Calendars.SYNC_EVENTS, 1);
            values.put(CalendarContract.Calendars.CALENDAR_TIME_ZONE, TimeZone.getDefault().getID());
            values.put(CalendarContract.Calendars.OWNER_ACCOUNT, accountInfo.getAccountName());
            values.put(CalendarContract.Calendars.CAN_ORGANIZER_RESPOND, 0);

            Uri calendarUri = CalendarContract.Calendars.CONTENT_URI;
            // Creating a calendar needs sync-adapter mode, which the provider grants only when
            // CALLER_IS_SYNCADAPTER comes with the matching account name and type as query
            // parameters.
            calendarUri = calendarUri.buildUpon()
                    .appendQueryParameter(CalendarContract.CALLER_IS_SYNCADAPTER, "true")
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_NAME, accountInfo.getAccountName())
                    .appendQueryParameter(CalendarContract.Calendars.ACCOUNT_TYPE, accountInfo.getAccountType())
                    .build();
            // This insert is outside any try, so a provider exception reaches the caller, unlike
            // the query above.
            Uri result = MainApplication.getContext().getContentResolver().insert(calendarUri, values);
            // ContentUris.parseId reads the trailing numeric segment of the returned Uri, and a
            // null result keeps -1.
            id = result == null ? -1 : ContentUris.parseId(result);
        }

        ids[0] = id;
        ids[1] = existId;
        return ids;
    }

    /**
     * Adds an event to calendar calID unless an identical one is found in the event cache. It
     * returns the new event id, or -1 when a match exists, when the insert throws, or when the
     * provider returns no Uri.
     */
    public long insertCalendarEvent(CalendarEventBean calendarEventBean, long calID, boolean needToQuery) {
        long eventId = -1;
        long existId = -1;
        Map<String, Long> calendarEventMap = null;
        if (needToQuery) {
            // Follows the same fill-once pattern as addCalendarAccount, over every event on the
            // device.
            if (CalendarCacheManager.getInstance().getCalendarEventMap().size() == 0) {
                try (Cursor cursor = MainApplication.getContext().getContentResolver().query(Uri.parse("content://com.android.calendar/events"), new String[]{CalendarContract.Events._ID, CalendarContract.Events.TITLE, CalendarContract.Events.DESCRIPTION, CalendarContract.Events.DTSTART, CalendarContract.Events.DTEND}, null, null, null)) {
                    if (cursor != null && cursor.moveToFirst()) {
                        calendarEventMap = new HashMap<>();
                        do {
                            String title = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.TITLE));
                            String description = cursor.getString(cursor.getColumnIndex(CalendarContract.Events.DESCRIPTION));
                            long startDate = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTSTART));
                            long endDate = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events.DTEND));
                            long id = cursor.getLong(cursor.getColumnIndex(CalendarContract.Events._ID));
                            // The key joins title, description, start and end with no separator;
                            // for example, "Lunch" + "Team" + 1000 + 2000 gives
                            // "LunchTeam10002000". A null title or description adds the text
                            // "null".
                            calendarEventMap.put(title + description + startDate + endDate, id);
                        } while (cursor.moveToNext());
                        CalendarCacheManager.getInstance().setCalendarEventMap(calendarEventMap);
                        cursor.close();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // The lookup key must be joined in the same order as when the map was filled, or no
            // match is found.
            existId = CalendarCacheManager.getInstance().getCalendarEventMap(calendarEventBean.getTitle() + calendarEventBean.getDescription() + calendarEventBean.getDtstart() + calendarEventBean.getDtend());
        }

        if (existId == -1) {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Events.DTSTART, calendarEventBean.getDtstart());
            values.put(CalendarContract.Events.DTEND, calendarEventBean.getDtend());
            values.put(CalendarContract.Events.TITLE, calendarEventBean.getTitle());
            values.put(CalendarContract.Events.DESCRIPTION, calendarEventBean.getDescription());
            values.put(CalendarContract.Events.EVENT_LOCATION, calendarEventBean.getLocation());
            // The device default time zone ID is used, and calID is written as given, with no
            // check that such a calendar exists.
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID());
            values.put(CalendarContract.Events.CALENDAR_ID, calID);

            LogMessagerUtil.debug(this.getClass(), "startTime=" + calendarEventBean.getDtstart() + ",endTime=" + calendarEventBean.getDtend());
            Uri eventUri = null;
            try {
                // The insert is wrapped so that a provider failure is printed and the method
                // returns -1 instead of propagating the exception.
                eventUri = MainApplication.getContext().getContentResolver().insert(Uri.parse("content://com.android.calendar/events"), values);
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (eventUri != null) {
                eventId = ContentUris.parseId(eventUri);
            }

        }
        return eventId;
    }
}
