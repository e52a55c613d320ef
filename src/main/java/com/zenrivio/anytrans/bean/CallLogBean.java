package com.zenrivio.anytrans.bean;

import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One call of the call log: date in milliseconds, duration in seconds, type as the call log's
 * call type, location as the geocoded place of the number.
 */
public class CallLogBean {
    private long id;
    private long date;
    private String phoneNumber;
    private int type;
    private String cachedName;
    private long duration;
    private String location;

    private static final String TAG = CallLogBean.class.getName();

    /**
     * Reads every row of the cursor, from the first on; a null or empty cursor gives an empty list.
     * A call without a cached name takes the name of the contact with its number, looked up once
     * per number: names holds the numbers looked up so far ("" when no contact has it).
     */
    public static List<CallLogBean> cursorToCalllogBean(Cursor cursor, HashMap<String, String> names) {
        List<CallLogBean> list = new ArrayList<>();
        if (cursor == null || !cursor.moveToFirst()) {
            return list;
        }
        do {
            CallLogBean bean = new CallLogBean();
            bean.id = getLong(cursor, CallLog.Calls._ID);
            bean.date = getLong(cursor, CallLog.Calls.DATE);
            bean.phoneNumber = getString(cursor, CallLog.Calls.NUMBER);
            bean.type = getInt(cursor, CallLog.Calls.TYPE);
            bean.cachedName = getString(cursor, CallLog.Calls.CACHED_NAME);
            bean.duration = getLong(cursor, CallLog.Calls.DURATION);
            bean.location = getString(cursor, CallLog.Calls.GEOCODED_LOCATION);
            if (TextUtils.isEmpty(bean.cachedName) && !TextUtils.isEmpty(bean.phoneNumber) && names != null) {
                if (!names.containsKey(bean.phoneNumber)) {
                    names.put(bean.phoneNumber, queryContactName(bean.phoneNumber));
                }
                String name = names.get(bean.phoneNumber);
                if (!TextUtils.isEmpty(name)) {
                    bean.cachedName = name;
                }
            }
            list.add(bean);
        } while (cursor.moveToNext());
        return list;
    }

    /**
     * Returns "" when no contact has the number or the contacts cannot be read.
     */
    private static String queryContactName(String number) {
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            cursor = MainApplication.getContext().getContentResolver().query(uri,
                    new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                String name = cursor.getString(0);
                return name == null ? "" : name;
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "query contact name ex:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return "";
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 ? null : cursor.getString(index);
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 ? 0 : cursor.getLong(index);
    }

    private static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 ? 0 : cursor.getInt(index);
    }

    public long getId() {
        return id;
    }

    public long getDate() {
        return date;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public int getType() {
        return type;
    }

    public String getCachedName() {
        return cachedName;
    }

    public long getDuration() {
        return duration;
    }

    public String getLocation() {
        return location;
    }
}
