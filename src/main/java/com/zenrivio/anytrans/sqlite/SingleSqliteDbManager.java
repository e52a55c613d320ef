/*
 * Lazily created, process-wide holder of one SQLiteDatabase opened on the app's database file. The
 * constructor opens it once, and getDb reopens it only when the stored handle is null, which
 * happens after openOrCreateDb has failed and logged the error.
 */
package com.zenrivio.anytrans.sqlite;

import android.database.sqlite.SQLiteDatabase;

import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;

import java.io.File;

public class SingleSqliteDbManager {
    private static final String TAG = SqliteClientManager.class.getName();
    /**
     * Declared volatile so the double-checked lock in getInstance publishes a fully built instance
     * to other threads.
     */
    private static volatile SingleSqliteDbManager instance = null;
    private SQLiteDatabase db = null;

    /**
     * Retries the open on each call while the handle is null; if the open fails again, null is
     * returned to the caller.
     */
    public SQLiteDatabase getDb() {
        if (db == null) {
            db = openOrCreateDb();
        }
        return db;
    }

    private SingleSqliteDbManager() {
        db = openOrCreateDb();
    }

    /**
     * Uses double-checked locking: the outer null test skips the lock once the instance is built,
     * and the inner test stops two threads from both constructing it.
     */
    public static SingleSqliteDbManager getInstance() {
        if (instance == null) {
            synchronized (ServerConfig.class) {
                if (instance == null) {
                    instance = new SingleSqliteDbManager();
                }
            }
        }
        return instance;
    }

    /**
     * Opens "anytrans.db" in the app's databases directory (/data/data/com.zenrivio.anytrans/
     * databases/ on a phone), creating the directory first. Returns null on any failure.
     */
    private SQLiteDatabase openOrCreateDb() {
        try {
            File dbFile = com.zenrivio.anytrans.MainApplication.getContext().getDatabasePath("anytrans.db");
            File databases = dbFile.getParentFile();
            // The parent directory is created first so the database file can be created inside it.
            if (!databases.exists()) {
                databases.mkdirs();
            }
            return SQLiteDatabase.openOrCreateDatabase(dbFile, null);
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "create or open anytrans db ex:" + ex.getMessage());
        }
        return null;
    }

    public synchronized void close(SQLiteDatabase db) {

    }
}
