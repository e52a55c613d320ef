/*
 * Stores one row per transfer session in the SQLite table sessiontable, holding a name, an item
 * count, a time and a platform string. The caller passes an open database and calls createTable
 * before insert, query or delete. The if-not-exists clause leaves an existing table alone.
 * Exceptions are logged rather than thrown, so -1 from insert or delete and null from query signal
 * failure.
 */
package com.zenrivio.anytrans.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zenrivio.anytrans.sqlite.model.TransferSessionBean;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;

import java.util.ArrayList;
import java.util.List;

public class TransferSessionTable {

    private static final String TAG = TransferSessionTable.class.getName();
    private SQLiteDatabase db = null;

    public TransferSessionTable(SQLiteDatabase db) {
        this.db = db;
    }

    /*create table*/
    public void createTable() {
        try {
            String createSQL = "create table if not exists sessiontable  (_id integer primary key autoincrement,"
                    + "name text,count long,time long,platform text)";
            db.execSQL(createSQL);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "crate session table ex:" + e.getMessage());
        }
    }

    /**
     * insert
     */
    public long insert(TransferSessionBean bean) {
        long status = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("count", bean.getCount());
            values.put("platform", bean.getPlatForm());
            // An empty or null name is left out of the values, so that column stays NULL for the
            // new row.
            if (!TextUtils.isEmpty(bean.getName())) {
                values.put("name", bean.getName());
            }
            values.put("time", bean.getTime());
            // Returns the new row's _id, which delete later expects as its string argument, or -1
            // when the insert fails.
            status = db.insert("sessiontable", null, values);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "insert session table ex:" + e.getMessage());
        }
        return status;
    }

    /**
     * query
     */
    public List<TransferSessionBean> query() {
        List<TransferSessionBean> beanList = null;
        Cursor cursor = null;
        TransferSessionBean bean = null;
        try {
            // Reads all sessions with no paging, ordered by the time column with the largest value
            // first.
            cursor = db.query("sessiontable",
                    new String[]{"_id", "name", "count", "time", "platform"}, null, null, null, null,
                    "time desc");
            // No rows means the list is never created, so callers receive null rather than an
            // empty list.
            if (cursor != null && cursor.moveToFirst()) {
                beanList = new ArrayList<TransferSessionBean>();
                do {
                    bean = new TransferSessionBean();
                    bean.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    bean.setPlatForm(cursor.getString(cursor.getColumnIndex("platform")));
                    bean.setName(cursor.getString(cursor.getColumnIndex("name")));
                    bean.setCount(cursor.getLong(cursor.getColumnIndex("count")));
                    bean.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                    beanList.add(bean);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "query session table ex:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return beanList;
    }

    public int delete(String id) {
        int effected = -1;
        try {
            // The id arrives as text but still matches the integer key, because SQLite converts
            // the text operand to the _id column's integer affinity; for example, "5" deletes row
            // 5.
            effected = db.delete("sessiontable", "_id=?", new String[]{id});
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "delete session table ex:" + e.getMessage());
        }
        return effected;
    }
}
