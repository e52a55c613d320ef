/*
 * Keeps per-file transfer records in the SQLite table historytable, each tagged with a sessionId.
 * The caller supplies an open database and runs createTable first; its if-not-exists clause leaves
 * an existing table untouched on later calls. Every method catches and logs exceptions, so a
 * failure shows up as a sentinel value: -1 from insert and delete, null from query. Query pages
 * through rows newest first and can narrow them to one session.
 */
package com.zenrivio.anytrans.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zenrivio.anytrans.sqlite.model.TransferHistoryBean;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;

import java.util.ArrayList;
import java.util.List;

public class TransferHistoryTable {

    private static final String TAG = TransferSessionTable.class.getName();

    private SQLiteDatabase db = null;

    public TransferHistoryTable(SQLiteDatabase db) {
        this.db = db;
    }

    /*create table*/
    public void createTable() {
        try {
            // Columns declared as long get NUMERIC affinity in SQLite, so whole numbers written to
            // them are still stored as integers.
            String createSQL = "create table if not exists historytable(_id integer primary key autoincrement,"
                    + "sessionId long,size long,"
                    + "name text,url text,"
                    + "send integer,state integer)";
            db.execSQL(createSQL);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "crate history table ex:" + e.getMessage());
        }
    }

    /**
     * insert
     */
    public long insert(TransferHistoryBean bean) {
        long status = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("sessionId", bean.getSessionId());
            values.put("size", bean.getSize());
            values.put("name", bean.getName());
            values.put("url", bean.getUrl());
            values.put("send", bean.getSend());
            values.put("state", bean.getState());
            // Holds the new row id, or -1 when SQLite rejects the row; an exception leaves the
            // initial -1 in place.
            status = db.insert("historytable", null, values);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "insert history table ex:" + e.getMessage());
        }
        return status;
    }

    /**
     * query
     */
    public List<TransferHistoryBean> query(String offset, String limit, String sessionId) {
        List<TransferHistoryBean> beanList = null;
        Cursor cursor = null;
        TransferHistoryBean bean = null;
        // The seven-argument query has no limit parameter, so paging rides on the ORDER BY text.
        // For example, limit "20" and offset "40" give "_id desc limit 20 offset 40", which is the
        // third page of twenty, newest first.
        String orderBy = "_id" + String.format(" desc limit %s offset %s", limit, offset);
        try {
            String selection = null;
            String[] selectionArgs = null;
            // An empty or null sessionId drops the filter, so rows from all sessions are paged
            // together.
            if (!TextUtils.isEmpty(sessionId)) {
                selection = "sessionId=?";
                selectionArgs = new String[]{sessionId};
            }
            cursor = db.query("historytable",
                    new String[]{"_id", "sessionId", "size", "name", "url", "send", "state"}, selection, selectionArgs,
                    null, null, orderBy);
            // The list is created only when a first row exists, so no matches give null rather
            // than an empty list.
            if (cursor != null && cursor.moveToFirst()) {
                beanList = new ArrayList<TransferHistoryBean>();
                do {
                    bean = new TransferHistoryBean();
                    bean.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    bean.setName(cursor.getString(cursor.getColumnIndex("name")));
                    bean.setSessionId(cursor.getLong(cursor.getColumnIndex("sessionId")));
                    bean.setUrl(cursor.getString(cursor.getColumnIndex("url")));
                    bean.setSend(cursor.getInt(cursor.getColumnIndex("send")));
                    bean.setState(cursor.getInt(cursor.getColumnIndex("state")));
                    bean.setSize(cursor.getLong(cursor.getColumnIndex("size")));
                    beanList.add(bean);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "query history db ex:" + e.getMessage());
        } finally {
            // Closing in finally releases the cursor on every path, including after a read error.
            if (cursor != null) {
                cursor.close();
            }
        }
        return beanList;
    }

    public int delete(String sessionId) {
        int effected = -1;
        try {
            // Removes every history row of that session and returns how many were deleted.
            effected = db.delete("historytable", "sessionId=?", new String[]{sessionId});
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "delete history table ex:" + e.getMessage());
        }
        return effected;
    }
}
