/*
 * Moves rows from the older sessiontable and historytable into the tables handled by
 * TransferSessionTb and TransferHistoryTb. Each migrate method reads every legacy row through
 * ClientDb into beans and hands the whole list to SqliteClientManager.insertTransaction. It wipes
 * the legacy table only when that insert reports success, so a failed insert leaves the old rows
 * for a later attempt. Sessions and history are migrated separately, and the group id keeps them
 * linked: a session's id becomes its group id, and each history row takes its sessionId as its
 * group id.
 */
package com.zenrivio.anytrans.sqlite;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenrivio.anytrans.sqlite.model.TransferHistoryBean;
import com.zenrivio.anytrans.sqlite.model.TransferSessionBean;
import com.zenrivio.anytrans.util.GenerateUniqueId;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;

import java.util.ArrayList;
import java.util.List;

public class MigrateDb {
    private static final String TAG = MigrateDb.class.getName();

    /**
     * An empty or unreadable legacy table returns early, so nothing is inserted or deleted.
     */
    public void migrateSession() {
        List<TransferSessionBean> transferSessionBeans = querySession();
        if (transferSessionBeans == null || transferSessionBeans.size() == 0) {
            return;
        }
        // Deleting only after a successful batch insert keeps the legacy rows if the new table
        // rejects them.
        if (!SqliteClientManager
                .getInstance()
                .insertTransaction(new TransferSessionTb(), transferSessionBeans)) {
            return;
        }

        deleteSession();
    }

    /**
     * Returns null, not an empty list, both when the table has no rows and when the query throws,
     * because the list is only created once moveToFirst finds a row.
     */
    private List<TransferSessionBean> querySession() {
        List<TransferSessionBean> sessionBeans = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = ClientDb.openOrCreateDb();
            String table = "sessiontable";
            String[] columns = {
                    "_id",
                    "name",
                    "count",
                    "time",
                    "platform"
            };
            // Reads all rows of the listed columns, with no filter or ordering.
            cursor = db.query(table, columns, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    sessionBeans = new ArrayList<>();
                    do {
                        TransferSessionBean sessionBean = new TransferSessionBean();
                        sessionBean.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                        // The legacy platform column is carried over as the device id.
                        sessionBean.setDeviceId(cursor.getString(cursor.getColumnIndex("platform")));
                        sessionBean.setName(cursor.getString(cursor.getColumnIndex("name")));
                        sessionBean.setCount(cursor.getLong(cursor.getColumnIndex("count")));
                        sessionBean.setTime(cursor.getLong(cursor.getColumnIndex("time")));
                        // The old row id, for example 7, becomes group id "7", which matches the
                        // group id given to history rows whose sessionId was 7.
                        sessionBean.setGroupId(String.valueOf(sessionBean.getId()));
                        sessionBeans.add(sessionBean);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "query session table ex:" + ex.getMessage());
        } finally {
            // Cursor and database are released whether the read succeeds or throws.
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                ClientDb.close(db);
            }
        }
        return sessionBeans;
    }

    /**
     * Returns the number of deleted rows, or -1 if opening the database or deleting throws;
     * migrateSession ignores the value.
     */
    private int deleteSession() {
        SQLiteDatabase db = null;
        try {
            db = ClientDb.openOrCreateDb();
            // A null where clause removes every row in the table.
            return db.delete("sessiontable", null, null);
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "delete old session table ex:" + ex.getMessage());
        } finally {
            if (db != null) {
                ClientDb.close(db);
            }
        }
        return -1;
    }

    public void migrateHistory() {
        List<TransferHistoryBean> transferHistoryBeans = queryHistory();
        if (transferHistoryBeans == null || transferHistoryBeans.size() == 0) {
            return;
        }
        migrateHistory(transferHistoryBeans);
    }

    /**
     * Follows the same contract as querySession: null both on an empty table and on error.
     */
    private List<TransferHistoryBean> queryHistory() {
        List<TransferHistoryBean> historyBeans = null;
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = ClientDb.openOrCreateDb();
            String table = "historytable";
            String[] columns = {
                    "_id",
                    "sessionId",
                    "size",
                    "name",
                    "url",
                    "send",
                    "state"
            };
            cursor = db.query(table, columns, null, null, null, null, null);
            if (cursor != null) {
                if (cursor.moveToFirst()) {
                    historyBeans = new ArrayList<>();
                    do {
                        TransferHistoryBean historyBean = new TransferHistoryBean();
                        historyBean.setId(cursor.getInt(cursor.getColumnIndex("_id")));
                        historyBean.setName(cursor.getString(cursor.getColumnIndex("name")));

                        // The sessionId is read as a long and turned into text, for example 7
                        // becomes "7", so it matches the session group id built in querySession.
                        historyBean.setGroupId(
                                String.valueOf(cursor.getLong(cursor.getColumnIndex("sessionId")))
                        );
                        historyBean.setPath(cursor.getString(cursor.getColumnIndex("url")));

                        historyBean.setSend(cursor.getInt(cursor.getColumnIndex("send")));
                        historyBean.setState(cursor.getInt(cursor.getColumnIndex("state")));

                        historyBean.setSize(cursor.getLong(cursor.getColumnIndex("size")));
                        historyBeans.add(historyBean);
                    } while (cursor.moveToNext());
                }
            }
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "query old history db ex:" + ex.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
            if (db != null) {
                ClientDb.close(db);
            }
        }
        return historyBeans;
    }

    /**
     * Fills in the fields the legacy table lacks before the batch insert, then clears the legacy
     * table only if the insert succeeded.
     */
    private void migrateHistory(List<TransferHistoryBean> list) {
        if (list == null || list.size() == 0) {
            return;
        }
        for (TransferHistoryBean tmp : list) {
            // Each row gets a fresh member id from GenerateUniqueId.
            tmp.setMemberId(GenerateUniqueId.getGuid());
            tmp.setThumbnail("file://" + tmp.getPath());
            tmp.setDownloadUrl("file://" + tmp.getPath());
        }
        if (!SqliteClientManager
                .getInstance()
                .insertTransaction(new TransferHistoryTb(), list)) {
            return;
        }
        deleteHistory();
    }

    /**
     * Mirrors deleteSession: returns the count of rows removed from historytable, or -1 after a
     * logged exception.
     */
    private int deleteHistory() {
        SQLiteDatabase db = null;
        try {
            db = ClientDb.openOrCreateDb();
            return db.delete("historytable", null, null);
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "delete old history  table ex:" + ex.getMessage());
        } finally {
            if (db != null) {
                ClientDb.close(db);
            }
        }
        return -1;
    }
}
