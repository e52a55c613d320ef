package com.zenrivio.anytrans.testmessage;

import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

import com.google.gson.Gson;
import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads the SMS and MMS tables of the telephony provider as they are stored, for checking what
 * the provider of a phone holds.
 */
public class MessageQueryDb {
    private static final String TAG = MessageQueryDb.class.getName();

    /**
     * JSON object with "sms" and "mms": every row of each table as a map of its column names to
     * their values (blobs left out), newest first.
     */
    public String getMessage() {
        Map<String, List<Map<String, String>>> tables = new HashMap<>();
        tables.put("sms", queryRows(Uri.parse("content://sms")));
        tables.put("mms", queryRows(Uri.parse("content://mms")));
        return new Gson().toJson(tables);
    }

    private List<Map<String, String>> queryRows(Uri uri) {
        List<Map<String, String>> rows = new ArrayList<>();
        ContentResolver resolver = MainApplication.getContext().getContentResolver();
        Cursor cursor = null;
        try {
            cursor = resolver.query(uri, null, null, null, "date DESC");
            if (cursor != null && cursor.moveToFirst()) {
                String[] columns = cursor.getColumnNames();
                do {
                    Map<String, String> row = new LinkedHashMap<>();
                    for (int i = 0; i < columns.length; i++) {
                        if (cursor.getType(i) != Cursor.FIELD_TYPE_BLOB) {
                            row.put(columns[i], cursor.getString(i));
                        }
                    }
                    rows.add(row);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "query " + uri + " ex:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return rows;
    }
}
