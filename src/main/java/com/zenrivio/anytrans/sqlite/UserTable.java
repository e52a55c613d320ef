/*
 * Persists a service id in the SQLite table usertable and reads it back. createTable must run
 * first. insert appends a row, and query returns a UserBean built from the first row the cursor
 * yields. query returns null when the table is empty or the read fails. Errors are logged, never
 * thrown.
 */
package com.zenrivio.anytrans.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenrivio.anytrans.sqlite.model.UserBean;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;

public class UserTable {
    private static final String TAG = UserTable.class.getName();
    private SQLiteDatabase db = null;

    public UserTable(SQLiteDatabase db) {
        this.db = db;
    }

    /*create table*/
    public void createTable() {
        try {
            // serviceId has no declared type, so SQLite stores each value with whatever type it is
            // given.
            String createSQL = "create table if not exists usertable(_id integer primary key autoincrement,"
                    + "serviceId)";
            db.execSQL(createSQL);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "crate user table ex:" + e.getMessage());
        }
    }

    /**
     * insert
     */
    public void insert(String serviceId) {
        try {
            ContentValues values = new ContentValues();
            values.put("serviceId", serviceId);
            // Each call adds a new row and leaves earlier ones in place, so repeated inserts
            // accumulate rows.
            db.insert("usertable", null, values);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "insert user table ex:" + e.getMessage());
        }
    }

    /**
     * query
     */
    public UserBean query() {
        UserBean bean = null;
        Cursor cursor = null;
        try {
            cursor = db.query("usertable",
                    new String[]{"_id", "serviceId"}, null, null,
                    null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                bean = new UserBean();
                // Index 1 is serviceId because of its position in the projection passed to query.
                String serviceId = cursor.getString(1);
                bean.setServiceId(serviceId);
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "query user db ex:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return bean;
    }
}
