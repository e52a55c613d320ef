/*
 * Stores and reads file-transfer history rows in one SQLite table for TransferHistoryBean objects,
 * as an ISqlite implementation. Each public method opens the database with
 * ClientDb.openOrCreateDb, runs one operation, logs and swallows any exception, and closes the
 * database in a finally block, so callers see failure only as -1, false or null. Inserts go
 * through insertSq, which fills placeholders for empty text fields and stamps the current time.
 * List queries go through querySq, which adds newest-first paging when an offset is given.
 * createTb has to have run for the table to exist; until then the other calls fail inside their
 * catch blocks.
 */
package com.zenrivio.anytrans.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zenrivio.anytrans.sqlite.model.TransferHistoryBean;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import misavik.util.TextUtil;

public class TransferHistoryTb implements ISqlite<TransferHistoryBean> {

    /**
     * Log entries from this class carry TransferSessionTb's class name as their tag.
     */
    private final static String TAG = TransferSessionTb.class.getName();
    /**
     * Table name used by every statement in this class.
     */
    private final String tableName = "historytable_1";

    @Override
    public boolean insertTransaction(List<TransferHistoryBean> objs) {
        boolean result = false;
        if (objs == null || objs.size() == 0)
            return false;
        long lastInsertId = -1;
        SQLiteDatabase db = null;
        try {
            db = ClientDb.openOrCreateDb();
            db.beginTransaction();
            for (TransferHistoryBean bean : objs) {
                lastInsertId = insertSq(db, bean);
                // Stops at the first failed row, because insertSq catches its own errors and
                // returns -1. For example, with three beans where the second returns -1, the third
                // is never tried, lastInsertId stays -1 and nothing is committed.
                if (lastInsertId < 0) {
                    break;
                }
            }
            // Without this mark, endTransaction in the finally block rolls back every row inserted
            // in the loop.
            if (lastInsertId >= 0) {
                db.setTransactionSuccessful();
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "insert transferHistory failed");
        } finally {
            if (db != null) {
                // Runs even after an exception, so the transaction is closed before the database
                // is. If the database never opened, db is null and both calls are skipped.
                db.endTransaction();
                ClientDb.close(db);
            }
        }

        // Success is judged by the id of the last insert attempted, which is non-negative only if
        // the loop finished without a failure.
        if (lastInsertId >= 0) {
            result = true;
        }
        return result;
    }

    @Override
    public long insert(TransferHistoryBean transferHistory) {
        long result = -1;
        if (transferHistory == null)
            return result;
        SQLiteDatabase db = null;
        try {
            db = ClientDb.openOrCreateDb();
            result = insertSq(db, transferHistory);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "insert transferHistory failed");
        } finally {
            if (db != null)
                ClientDb.close(db);
        }
        return result;

    }

    @Override
    public void createTb() {
        SQLiteDatabase db = null;
        try {
            db = ClientDb.openOrCreateDb();
            // "if not exists" lets this run on every start without error. The thumbnail column has
            // no declared type, so SQLite stores its values in whatever form they are given.
            db.execSQL("create table if not exists "
                    + tableName
                    + "(_id integer primary key autoincrement,"
                    + "groupId text,"
                    + "memberId text,"
                    + "size long,"
                    + "time long,"
                    + "name text," +
                    "path text," +
                    "downloadUrl text," +
                    "send integer," +
                    "state integer,"
                    + "thumbnail" + ")");
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "crate history table ex:" + e.getMessage());
        } finally {
            if (db != null) {
                ClientDb.close(db);
            }
        }
    }

    @Override
    public TransferHistoryBean query(String field, String value) {
        Cursor cursor = null;
        String sel = null;
        try {
            SQLiteDatabase db = ClientDb.openOrCreateDb();
            if (!TextUtils.isEmpty(value))
                sel = selection(field, value);
            // The column list leaves out time, so beans from this method never have their time
            // set, unlike those built by querySq.
            cursor = db.query(tableName, new String[]{"_id", "groupId", "memberId", "size", "name", "path", "send", "state", "downloadUrl", "thumbnail"}, sel, null, null, null, null);
            int idIndex = cursor.getColumnIndex("_id");
            int nameIndex = cursor.getColumnIndex("name");
            int groupIdIndex = cursor.getColumnIndex("groupId");
            int memberIdIndex = cursor.getColumnIndex("memberId");
            int pathIndex = cursor.getColumnIndex("path");
            int thumbIndex = cursor.getColumnIndex("thumbnail");
            int urlIndex = cursor.getColumnIndex("downloadUrl");
            int sendIndex = cursor.getColumnIndex("send");
            int stateIndex = cursor.getColumnIndex("state");
            int sizeIndex = cursor.getColumnIndex("size");

            // Only the first row is read; any further matches are ignored.
            if (cursor != null && cursor.moveToFirst()) {
                TransferHistoryBean bean = new TransferHistoryBean();
                bean.setId(cursor.getInt(idIndex));
                bean.setName(cursor.getString(nameIndex));
                bean.setGroupId(cursor.getString(groupIdIndex));
                bean.setMemberId(cursor.getString(memberIdIndex));
                bean.setPath(cursor.getString(pathIndex));
                bean.setThumbnail(cursor.getString(thumbIndex));
                bean.setDownloadUrl(cursor.getString(urlIndex));
                bean.setSend(cursor.getInt(sendIndex));
                bean.setState(cursor.getInt(stateIndex));
                bean.setSize(cursor.getLong(sizeIndex));
                return bean;
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "query history db ex:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    @Override
    public List<TransferHistoryBean> query(String offset, String limit, String key, String value) {
        SQLiteDatabase db = null;
        List<TransferHistoryBean> transferHistories = null;
        try {
            db = ClientDb.openOrCreateDb();
            String sel = null;
            // An empty value returns all rows; otherwise key and value build the selection.
            if (!TextUtils.isEmpty(value)) {
                sel = selection(key, value);
            }
            transferHistories = querySq(db, offset, limit, sel);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "insert transferHistory failed");
        } finally {
            if (db != null) {
                ClientDb.close(db);
            }
        }
        return transferHistories;
    }

    @Override
    public int delete(String field, String value) {
        int result = -1;
        SQLiteDatabase db = null;
        try {
            db = ClientDb.openOrCreateDb();
            result = db.delete(tableName, field + "=?", new String[]{value});
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "delete history table ex:" + ex.getMessage());
        } finally {
            if (db != null) {
                ClientDb.close(db);
            }
        }
        return result;
    }

    /**
     * Works on a database the caller has opened and will close, so it can run inside
     * insertTransaction's transaction. Returns the new row id, or -1 after logging any exception.
     */
    private long insertSq(SQLiteDatabase db, TransferHistoryBean transferHistory) {
        long result = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("groupId", transferHistory.getGroupId());
            values.put("size", transferHistory.getSize());
            values.put("name", transferHistory.getName());
            values.put("send", transferHistory.getSend());
            values.put("state", transferHistory.getState());
            values.put("memberId", transferHistory.getMemberId());
            // Empty path, downloadUrl and thumbnail values are replaced by fixed placeholder
            // strings, so these three columns are never stored empty.
            if (TextUtil.isEmpty(transferHistory.getPath())) {
                values.put("path", "default path");
            } else {
                values.put("path", transferHistory.getPath());
            }
            if (TextUtil.isEmpty(transferHistory.getDownloadUrl())) {
                values.put("downloadUrl", "default downloadUrl");
            } else {
                values.put("downloadUrl", transferHistory.getDownloadUrl());
            }
            if (TextUtil.isEmpty(transferHistory.getThumbnail())) {
                values.put("thumbnail", "default thumbnail");
            } else {
                values.put("thumbnail", transferHistory.getThumbnail());
            }
            // The row's time is always the moment of insertion; any time already held by the bean
            // is not written.
            values.put("time", System.currentTimeMillis());
            result = db.insert(tableName, null, values);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "insert history table ex:" + e.getMessage());
            result = -1;
        }

        return result;
    }

    /**
     * Builds one bean per row, including time, and returns null rather than an empty list when
     * nothing matches.
     */
    private List<TransferHistoryBean> querySq(SQLiteDatabase db, String offset, String limit, String selection) {

        List<TransferHistoryBean> transferHistorys = null;
        Cursor cursor = null;
        String order = null;

        // Paging applies only when offset is non-empty; limit is spliced into the ORDER BY text.
        // For example, offset "20" and limit "10" give "_id desc limit 10 offset 20", which is
        // rows 21 to 30, newest first. With an empty offset the rows come unordered and limit is
        // ignored.
        if (!TextUtil.isEmpty(offset)) {
            order = "_id" + StringUtils.format(" desc limit %s offset %s", limit, offset);
        }
        try {
            cursor = db.query(tableName, new String[]{"_id", "groupId", "memberId", "size", "name", "path", "send", "state", "downloadUrl", "thumbnail", "time"}, selection, null, null, null, order);
            if (cursor != null && cursor.moveToFirst()) {
                transferHistorys = new ArrayList<>();
                do {
                    TransferHistoryBean bean = new TransferHistoryBean();
                    bean.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                    bean.setName(cursor.getString(cursor.getColumnIndex("name")));
                    bean.setGroupId(cursor.getString(cursor.getColumnIndex("groupId")));
                    bean.setMemberId(cursor.getString(cursor.getColumnIndex("memberId")));
                    bean.setPath(cursor.getString(cursor.getColumnIndex("path")));
                    bean.setThumbnail(cursor.getString(cursor.getColumnIndex("thumbnail")));
                    bean.setDownloadUrl(cursor.getString(cursor.getColumnIndex("downloadUrl")));
                    bean.setSend(cursor.getInt(cursor.getColumnIndex("send")));
                    bean.setState(cursor.getInt(cursor.getColumnIndex("state")));
                    bean.setSize(cursor.getLong(cursor.getColumnIndex("size")));
                    bean.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                    transferHistorys.add(bean);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "query history db ex:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return transferHistorys;
    }


    @Override
    public List<TransferHistoryBean> query(String offset, String limit, String selection) {

        SQLiteDatabase db = null;
        List<TransferHistoryBean> transferHistories = null;
        try {
            db = ClientDb.openOrCreateDb();
            transferHistories = querySq(db, offset, limit, selection);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "update transfer history failed");
        } finally {
            if (db != null) {
                ClientDb.close(db);
            }
        }
        return transferHistories;
    }

    @Override
    public int update(String key, String whereKey, String whereValue, String value) {
        Map<String, String> maps = new HashMap<>();
        maps.put(key, value);
        return update(whereKey, whereValue, maps);
    }

    @Override
    public int update(String whereKey, String whereValue, Map<String, String> maps) {
        SQLiteDatabase db = null;
        int result = -1;
        try {
            db = ClientDb.openOrCreateDb();
            ContentValues values = new ContentValues();
            // A "state" entry is parsed to an Integer so the column gets a number. A non-numeric
            // value throws inside the try, so nothing is updated and -1 is returned. All other
            // keys, including time, are stored as strings.
            for (String key : maps.keySet()) {
                if ("state".equals(key))
                    values.put(key, Integer.valueOf(maps.get(key)));
                else
                    values.put(key, maps.get(key));
            }
            // Returns the number of rows changed; whereValue is bound as an argument, while
            // whereKey is joined into the SQL text.
            result = db.update(tableName, values, whereKey + "=?", new String[]{whereValue});

        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "update transfer history failed");
        } finally {
            if (db != null) {
                ClientDb.close(db);
            }
        }
        return result;
    }

    @Override
    public int update(String selection, Map<String, String> maps) {
        SQLiteDatabase db = null;
        int result = -1;
        try {
            db = ClientDb.openOrCreateDb();
            ContentValues values = new ContentValues();
            for (String key : maps.keySet()) {
                // Unlike the whereKey overload, "time" is also parsed, to a Long, so both numeric
                // columns keep number values. A bad number aborts the whole update and returns -1.
                if ("state".equals(key))
                    values.put(key, Integer.valueOf(maps.get(key)));
                else if ("time".equals(key))
                    values.put(key, Long.valueOf(maps.get(key)));
                else
                    values.put(key, maps.get(key));
            }
            result = db.update(tableName, values, selection, null);

        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "update transfer history failed");
        } finally {
            if (db != null) {
                ClientDb.close(db);
            }
        }
        return result;
    }
}
