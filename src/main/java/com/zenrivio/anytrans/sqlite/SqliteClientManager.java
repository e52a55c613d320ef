/*
 * Process-wide entry point for the app's tables: each call is forwarded to the ISqlite table
 * object passed in, so the manager holds no table logic itself. Building the singleton creates
 * every table once through prepareDb. The manager also keeps a current session id and a change
 * flag, which insert, batch insert and delete set but update does not. isRecordChanged reads and
 * clears that flag, so polling it reports whether any such write happened since the previous poll.
 */
package com.zenrivio.anytrans.sqlite;

import android.database.sqlite.SQLiteDatabase;

import com.zenrivio.anytrans.util.log.LogMessagerUtil;

import java.util.List;
import java.util.Map;

public class SqliteClientManager {
    private static final String TAG = SqliteClientManager.class.getName();
    private static volatile SqliteClientManager instance = null;
    /**
     * Holds -1 until a caller sets a session id.
     */
    private long sessionId = -1;
    private SQLiteDatabase db = null;
    private boolean recordChanged = false;

    public static SqliteClientManager getInstance() {
        if (instance == null) {
            synchronized (SqliteClientManager.class) {
                if (instance == null) {
                    instance = new SqliteClientManager();
                }
            }
        }
        return instance;
    }

    private SqliteClientManager() {
        prepareDb();
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public SQLiteDatabase getDb() {
        return db;
    }


    /**
     * Errors from opening or creating tables are logged, not thrown, so getInstance still returns
     * an instance.
     */
    private void prepareDb() {
        try {
            this.db = ClientDb.openOrCreateDb();
            createTables();
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "create db or table ex:" + ex.getMessage());
        } finally {
            if (this.db != null) {
                ClientDb.close(this.db);
            }
        }
    }

    /**
     * Runs createTb on each of the six table classes in order.
     */
    private void createTables() {
        new DeviceDb().createTb();
        new TransferSessionTb().createTb();
        new TransferHistoryTb().createTb();
        new UserTb().createTb();
        new CloudDownloadTb().createTb();
        new CloudUploadTb().createTb();
    }


    public <T> long insert(ISqlite sqlite, T t) {
        recordChanged = true;
        return sqlite.insert(t);
    }

    public <T> boolean insertTransaction(ISqlite sqlite, List<T> list) {
        // The flag is set before the insert runs, so it is raised even when the transaction
        // reports failure.
        recordChanged = true;
        return sqlite.insertTransaction(list);
    }

    public <T> List<T> query(ISqlite sqlite, String offset, String limit,
                                 String key, String value) {
        return sqlite.query(offset, limit, key, value);
    }

    public <T> T query(ISqlite sqlite, String key, String value) {
        // This is an unchecked cast: the caller's T must match the bean type the table returns, or
        // a ClassCastException appears where the result is used.
        return (T) sqlite.query(key, value);
    }

    public <T> List<T> query(ISqlite sqlite, String offset, String limit, String selection) {
        return sqlite.query(offset, limit, selection);
    }


    public int delete(ISqlite sqlite, String key, String value) {
        recordChanged = true;
        return sqlite.delete(key, value);
    }

    /**
     * Removes the session row and the history rows that share a group id; only the history delete
     * count is returned.
     */
    public int deleteHistory(String groupId) {
        delete(new TransferSessionTb(), "groupId", groupId);
        return delete(new TransferHistoryTb(), "groupId", groupId);
    }

    /**
     * Updates, unlike inserts and deletes, do not set recordChanged.
     */
    public int update(ISqlite sqlite, String updateKey, String selectionKey, String selection, String updateValue) {
        return sqlite.update(updateKey, selectionKey, selection, updateValue);
    }

    public int update(ISqlite sqlite, String selectionKey, String selection, Map<String, String> fields) {
        return sqlite.update(selectionKey, selection, fields);
    }

    public int update(ISqlite sqlite, String selection, Map<String, String> fields) {
        return sqlite.update(selection, fields);
    }

    /**
     * Works as read-and-clear: after returning true it returns false on the next call unless
     * another insert or delete happened in between.
     */
    public boolean isRecordChanged() {
        boolean status = recordChanged;
        recordChanged = false;
        return status;
    }
}
