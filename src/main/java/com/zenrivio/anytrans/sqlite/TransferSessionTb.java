/*
 * Persists transfer-session records in an SQLite table and reads them back as TransferSessionBean
 * objects. Each public method opens its own connection through ClientDb and closes it in a finally
 * block. The private insertSq and querySq helpers work on a connection they are handed and leave
 * closing it to the caller. Failures are logged rather than thrown, so callers see -1, false or
 * null instead of an exception. createTb should run before the other calls, since they all address
 * the table it creates.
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

/**
 * Sqlite Table {@link TransferSessionTb}
 *
 */
public class TransferSessionTb implements ISqlite<TransferSessionBean> {

    private static final String TAG = TransferSessionTb.class.getName();

    /**
     * Every statement in this class targets this table name, so changing it points all reads and
     * writes at a different table.
     */
    private final String tableName = "sessiontable_1";

    @Override
    public void createTb() {

        SQLiteDatabase db = null;

        try {
            db = ClientDb.openOrCreateDb();
            // Because of "if not exists", repeated calls do nothing, and an existing table keeps
            // its old columns even if this schema changes.
            db.execSQL("create table if not exists "
                    + tableName
                    + "  (_id integer primary key autoincrement,"
                    + "groupId text,"
                    + "name text,"
                    + "count long,"
                    + "size long,"
                    + "time long,"
                    + "deviceId text,"
                    + "taskCategroy text)");
        } catch (final Exception e) {
            LogMessagerUtil.logERROR(TAG, "crate session table ex:" + e.getMessage());
        } finally {
            if (db != null) {
                ClientDb.close(db);
            }
        }
    }

    @Override
    public long insert(TransferSessionBean data) {

        // Stays -1 for null data, a failed open or a failed insert; otherwise it becomes the new
        // row id from insertSq.
        long result = -1;
        if (data == null) {

            return result;
        }

        SQLiteDatabase db = null;

        try {

            db = ClientDb.openOrCreateDb();
            result = insertSq(db, data);
        } catch (final Exception e) {
            LogMessagerUtil.logERROR(TAG, "insert transferSession failed");
        } finally {
            if (db != null) {
                ClientDb.close(db);
            }
        }

        return result;
    }

    @Override
    public boolean insertTransaction(List<TransferSessionBean> datas) {

        boolean result = false;
        if (datas == null || datas.size() == 0) {
            return result;
        }

        SQLiteDatabase db = null;

        // Holds the result of the latest insert, so after the loop it is negative when the open
        // failed or when an insert failed and stopped the loop.
        long id = -1;

        try {

            db = ClientDb.openOrCreateDb();
            db.beginTransaction();

            for (final TransferSessionBean transferBean : datas) {
                id = insertSq(db, transferBean);
                if (id < 0) {
                    break;
                }
            }
            // Only when every bean was inserted is the transaction marked successful, so
            // endTransaction commits; otherwise it rolls back the whole batch. For example, with
            // three beans where the second insert returns -1, none are stored and false is
            // returned.
            if (id >= 0) {
                db.setTransactionSuccessful();
            }
        } catch (final Exception e) {
            LogMessagerUtil.logERROR(TAG, "insert transferHistory failed");
        } finally {
            if (db != null) {
                // endTransaction must run before the connection is closed, since it finishes the
                // transaction begun above.
                db.endTransaction();
                ClientDb.close(db);
            }
        }

        if (id >= 0) {
            result = true;
        }

        return result;
    }

    @Override
    public List<TransferSessionBean> query(String key, String option, String equalsKey, String equalsValue) {

        List<TransferSessionBean> result = null;

        SQLiteDatabase db = null;

        try {
            db = ClientDb.openOrCreateDb();
            // querySq does not close db; the finally block below does.
            result = querySq(db, equalsKey, equalsValue);
        } catch (final Exception e) {
            LogMessagerUtil.logERROR(TAG, "insert transferSession failed");
        } finally {
            if (db != null) {
                ClientDb.close(db);
            }
        }

        return result;
    }

    @Override
    public TransferSessionBean query(String key, String option) {

        return null;
    }

    @Override
    public int delete(String equalsKey, String equalsValue) {

        SQLiteDatabase db = null;
        int result = -1;

        try {
            db = ClientDb.openOrCreateDb();
            // equalsKey is joined into the where clause as a column name while equalsValue is
            // bound as an argument. For example, ("groupId", "g1") deletes the rows whose groupId
            // is g1 and returns how many were removed, or -1 on failure.
            result = db.delete(tableName, equalsKey + "=?", new String[]{equalsValue});
        } catch (final Exception e) {
            LogMessagerUtil.logERROR(TAG, "delete session table ex:" + e.getMessage());
        } finally {
            if (db != null) {
                ClientDb.close(db);
            }
        }

        return result;
    }

    /**
     * Builds one row from the bean and inserts it on the caller's connection, returning the row
     * id, or -1 when the insert fails or an exception is caught.
     */
    private long insertSq(SQLiteDatabase db, TransferSessionBean data) {
        long result = -1;
        try {

            final ContentValues cv = new ContentValues();
            cv.put("count", data.getCount());
            cv.put("deviceId", data.getDeviceId());
            // An empty or null name or taskCategroy is left out, so that column stays NULL for the
            // row.
            if (!TextUtils.isEmpty(data.getName())) {
                cv.put("name", data.getName());
            }
            cv.put("size", data.getSize());
            cv.put("time", data.getTime());
            cv.put("groupId", data.getGroupId());
            if (!TextUtils.isEmpty((data.getTaskCategroy()))) {
                cv.put("taskCategroy", data.getTaskCategroy());
            }

            result = db.insert(tableName, null, cv);

        } catch (final Exception e) {
            LogMessagerUtil.logERROR(TAG, "insert session table ex:" + e.getMessage());
        }

        return result;
    }

    private List<TransferSessionBean> querySq(SQLiteDatabase db, String equalsKey, String equalsValue) {

        List<TransferSessionBean> result = null;
        Cursor c = null;

        try {
            // The rows are filtered by selection(equalsKey, equalsValue) and sorted newest first
            // by time.
            c = db.query(tableName,
                    new String[]{"_id", "name", "count", "time", "size", "deviceId", "groupId", "taskCategroy"},
                    selection(equalsKey, equalsValue), null, null, null, "time desc");

            if (c != null) {
                // When no row matches, result stays null rather than becoming an empty list, so
                // callers must check for null.
                if (c.moveToFirst()) {
                    result = new ArrayList<TransferSessionBean>();

                    do {
                        final TransferSessionBean transfersession = new TransferSessionBean();
                        // Columns are looked up by name, so reordering the projection above does
                        // not change these reads.
                        transfersession.setId(c.getInt(c.getColumnIndex("_id")));
                        transfersession.setDeviceId(c.getString(c.getColumnIndex("deviceId")));
                        transfersession.setName(c.getString(c.getColumnIndex("name")));
                        transfersession.setCount(c.getLong(c.getColumnIndex("count")));
                        transfersession.setTime(c.getLong(c.getColumnIndex("time")));
                        transfersession.setSize(c.getLong(c.getColumnIndex("size")));
                        transfersession.setGroupId(c.getString(c.getColumnIndex("groupId")));
                        transfersession.setTaskCategroy(c.getString(c.getColumnIndex("taskCategroy")));

                        result.add(transfersession);
                    } while (c.moveToNext());
                }
            }
        } catch (final Exception e) {
            LogMessagerUtil.logERROR(TAG, "query session table ex:" + e.getMessage());
        } finally {
            if (c != null) {
                c.close();
            }
        }

        return result;
    }
}
