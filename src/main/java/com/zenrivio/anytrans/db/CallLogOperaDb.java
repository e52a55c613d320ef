/*
 * Reads, pages, deletes and writes the device call log through the Android call log content
 * provider. Rows come back as CallLogBean objects, and inserts take protocol request objects. Read
 * paths return null when READ_CALL_LOG is missing, while delete and insert throw SecurityException
 * when WRITE_CALL_LOG is missing. insertMerge and erase share the singleton CallLogCacheManager
 * map keyed by number plus date. insertMerge fills that map from the provider when it is empty and
 * uses it to skip entries already present, and erase resets it to empty after clearing the log so
 * the next merge rebuilds it.
 */
package com.zenrivio.anytrans.db;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.CallLog;

import androidx.core.app.ActivityCompat;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.bean.CallLogBean;
import com.zenrivio.anytrans.cache.dbcache.CallLogCacheManager;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.protocol.request.calllog.CalllogInsertRequestData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CallLogOperaDb implements IOperaDb<CallLogBean>, IExOperaDb<CalllogInsertRequestData> {

    private final static String TAG = CallLogOperaDb.class.getName();

    /**
     * Returns every call log row, newest first, converted by CallLogBean.cursorToCalllogBean.
     * Without READ_CALL_LOG it returns null rather than throwing. Any failure other than
     * SecurityException is logged and leaves the empty list created at the start as the result.
     */
    @Override
    public List<CallLogBean> queryAll() {
        List<CallLogBean> source = new ArrayList<>();
        HashMap<String, String> map = new HashMap<>();
        Context context = MainApplication.getContext();
        ContentResolver resolver = context.getContentResolver();
        int hasPermission = ActivityCompat.checkSelfPermission(context,
                Manifest.permission.READ_CALL_LOG);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        Cursor cursor = null;
        try {
            // From API 26 the sort order is passed in a query-arguments Bundle; older versions
            // pass it as the plain sortOrder string.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                final Bundle queryArgs = new Bundle();
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER,
                        CallLog.Calls.DATE + " DESC");
                cursor = resolver.query(CallLog.Calls.CONTENT_URI,
                        new String[]{CallLog.Calls._ID, CallLog.Calls.DATE, CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME, CallLog.Calls.DURATION, CallLog.Calls.GEOCODED_LOCATION}, queryArgs, null);
            } else {
                //The date in descending order (default in ascending order)
                cursor = resolver.query(CallLog.Calls.CONTENT_URI,
                        new String[]{CallLog.Calls._ID, CallLog.Calls.DATE, CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME, CallLog.Calls.DURATION, CallLog.Calls.GEOCODED_LOCATION}, null, null,
                        CallLog.Calls.DEFAULT_SORT_ORDER);
            }

            // The map is only a scratch argument for the conversion and is cleared once the cursor
            // has been closed.
            source = CallLogBean.cursorToCalllogBean(cursor, map);
        } catch (SecurityException se) {
            // A SecurityException reaches the caller instead of being logged like the other
            // failures.
            throw se;
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "Qurey callogs:" + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        map.clear();
        return source;
    }

    /***
     * Paging query
     * @param offset offset of the page
     * @param limit limit of the page
     * @param sortOrder unused
     * @return the call logs of the page, or null without permission or on failure
     */
    @Override
    public List<CallLogBean> pageQurery(String offset, String limit, String sortOrder) {
        HashMap<String, String> map = new HashMap<>();
        Context context = MainApplication.getContext();
        ContentResolver cr = context.getContentResolver();
        int hasPermission = ActivityCompat.checkSelfPermission(context,
                Manifest.permission.READ_CALL_LOG);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            return null;
        }
        //use absolute order parameters
        String sortArg = CallLog.Calls.DATE + StringUtils.format(" desc limit %s offset %s", limit, offset);
        // Stays null when the query or conversion throws anything other than SecurityException, so
        // a failed page returns null, unlike the empty list from queryAll.
        List<CallLogBean> source = null;
        Cursor cursor = null;
        try {
            // The threshold here is API 30, not 26 as in queryAll. From that level, limit and
            // offset go in QUERY_ARG_SQL_LIMIT beside a separate descending sort. Older versions
            // get them appended to the sort string built above, so limit "20" and offset "40" give
            // "date desc limit 20 offset 40".
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                final Bundle queryArgs = new Bundle();
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_SORT_ORDER,
                        CallLog.Calls.DATE + " DESC");
                queryArgs.putString(ContentResolver.QUERY_ARG_SQL_LIMIT,
                        StringUtils.format("%s offset %s", limit, offset));
                cursor = cr.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls._ID, CallLog.Calls.DATE, CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME, CallLog.Calls.DURATION, CallLog.Calls.GEOCODED_LOCATION}, queryArgs, null);
            } else {
                cursor = cr.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls._ID, CallLog.Calls.DATE, CallLog.Calls.NUMBER, CallLog.Calls.TYPE, CallLog.Calls.CACHED_NAME, CallLog.Calls.DURATION, CallLog.Calls.GEOCODED_LOCATION}, null, null, sortArg);
            }
            source = CallLogBean.cursorToCalllogBean(cursor, map);
        } catch (SecurityException se) {
            throw se;
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "Qurey callogs:" + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        map.clear();
        return source;
    }

    /**
     * Looking up a single call log record is not implemented and always yields null.
     */
    @Override
    public CallLogBean qurery(String selection, String selectionArgs) {
        return null;
    }

    /**
     * Deletes the row whose _id equals deleteStr and returns true only when the provider reports
     * at least one removed row. Missing WRITE_CALL_LOG throws SecurityException before any work,
     * while any exception from the delete itself is swallowed and reported as false.
     */
    @Override
    public boolean delete(String deleteStr) {
        Context context = MainApplication.getContext();
        int hasPermission = ActivityCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_CALL_LOG);
        if (hasPermission != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException();
        }
        boolean flag = false;
        ContentResolver resolver = context.getContentResolver();
        try {
            // Concatenating "" turns a null deleteStr into the text "null", so the bind argument
            // itself is never null.
            if (resolver.delete(CallLog.Calls.CONTENT_URI, "_id=?", new String[]{deleteStr + ""}) > 0) {
                flag = true;
            }
        } catch (Exception ex) {

        }
        return flag;
    }

    /**
     * Removes every call log row by passing a null selection, then installs an empty cache map so
     * the next insertMerge rebuilds it from the provider. It returns true whatever the provider
     * reports, and nothing here catches an exception from the delete.
     */
    @Override
    public boolean erase() {
        ContentResolver resolver = MainApplication.getContext().getContentResolver();
        resolver.delete(CallLog.Calls.CONTENT_URI, null, null);
        CallLogCacheManager.getInstance().setCallLogMap(new HashMap<String, Long>());
        return true;
    }

    //region interface explicit methods
    @Override
    public boolean insert(CalllogInsertRequestData source) {
        // Writes number, duration, date and type as a new row and returns true when the provider
        // hands back a row Uri. The values are built before WRITE_CALL_LOG is checked. Without
        // that permission it throws SecurityException, and other insert failures are logged and
        // give false.
        Context context = MainApplication.getContext();
        ContentResolver resolver = context.getContentResolver();
        ContentValues cv = new ContentValues();
        cv.put(CallLog.Calls.NUMBER, source.getNumber());
        cv.put(CallLog.Calls.DURATION, source.getDuration());
        cv.put(CallLog.Calls.DATE, source.getDate());
        cv.put(CallLog.Calls.TYPE, source.getType());
        int checkResult = ActivityCompat.checkSelfPermission(context, Manifest.permission.WRITE_CALL_LOG);
        if (checkResult != PackageManager.PERMISSION_GRANTED) {
            throw new SecurityException();
        }
        boolean inserted = false;
        try {
            inserted = resolver.insert(CallLog.Calls.CONTENT_URI, cv) != null;
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, ex.getMessage());
        }
        cv.clear();
        return inserted;
    }

    /**
     * Updating a call log entry is not supported and always reports false.
     */
    @Override
    public boolean update(CalllogInsertRequestData calllogInsert) {
        return false;
    }
    //endregion

    public boolean insertMerge(CalllogInsertRequestData source, boolean isMerge) {
        // Inserts one entry. When isMerge is true, it first skips the entry if the cache already
        // maps its number and date to a row. With isMerge false the entry is always inserted.
        // Returns true only when a new row id was obtained, and false for a duplicate or a failed
        // insert.
        Context context = MainApplication.getContext();
        // -1 stands for no matching row, and it stays -1 when isMerge is false so the insert
        // branch runs.
        long insertId = -1;
        if (isMerge) {
            //Build the cache when it is empty
            if (CallLogCacheManager.getInstance().getCallLogMap().size() == 0) {
                // The whole log is read once, with only _id, number and date. If it has no rows
                // the cache stays empty and is read again on the next merge.
                ContentResolver cr = context.getContentResolver();
                Cursor cur = null;
                try {
                    cur = cr.query(CallLog.Calls.CONTENT_URI, new String[]{CallLog.Calls._ID, CallLog.Calls.NUMBER, CallLog.Calls.DATE}, null, null, null);
                    if (cur != null && cur.moveToFirst()) {
                        String number;                //Contact phone number
                        long calllogId;
                        long date;
                        HashMap<String, Long> callLogMap = new HashMap<String, Long>();
                        do {
                            number = cur.getString(cur.getColumnIndex(
                                    CallLog.Calls.NUMBER));
                            calllogId = cur.getLong(cur.getColumnIndex(
                                    CallLog.Calls._ID));
                            date = cur.getLong(cur
                                    .getColumnIndex(CallLog.Calls.DATE));
                            // The key is the number text followed by the date in milliseconds, so
                            // number "123" and date 456 give "123456". A later row with the same
                            // key overwrites the earlier id.
                            callLogMap.put(number + date, calllogId);
                        } while (cur.moveToNext());
                        // The map is installed only after every row has been read, so an exception
                        // part way through leaves the cache as it was.
                        CallLogCacheManager.getInstance().setCallLogMap(callLogMap);
                        cur.close();
                    }
                } catch (Exception exception) {
                    exception.printStackTrace();
                } finally {
                    if (cur != null) {
                        cur.close();
                    }
                }
            }


            // The lookup key is built exactly like the cache keys above, and a returned -1 is
            // taken as no match.
            insertId = CallLogCacheManager.getInstance().getCallLogMap(source.getNumber() + source.getDate());
        }
        if (insertId == -1) {
            ContentResolver resolver = context.getContentResolver();
            ContentValues cv = new ContentValues();
            cv.put(CallLog.Calls.NUMBER, source.getNumber());
            cv.put(CallLog.Calls.DURATION, source.getDuration());
            cv.put(CallLog.Calls.DATE, source.getDate());
            cv.put(CallLog.Calls.TYPE, source.getType());
            // This path throws SecurityException when READ_CALL_LOG is not granted.
            int checkResult = ActivityCompat.checkSelfPermission(context, Manifest.permission.READ_CALL_LOG);
            if (checkResult != PackageManager.PERMISSION_GRANTED) {
                throw new SecurityException();
            }
            try {
                Uri uri = resolver.insert(CallLog.Calls.CONTENT_URI, cv);
                // ContentUris.parseId reads the new row id from the last path segment of the
                // returned Uri; a null Uri leaves -1.
                insertId = uri == null ? -1 : ContentUris.parseId(uri);
            } catch (Exception ex) {
                LogMessagerUtil.logDebug(TAG, ex.getMessage());
            }
            cv.clear();
            return insertId == -1 ? false : true;
        }
        // an existing entry is not inserted again
        return false;
    }

}
