/*
 * Static entry points over SingleSqliteDbManager's shared instance. Both methods synchronize on
 * the ClientDb class, so an open and a close through here never run at once.
 */
package com.zenrivio.anytrans.sqlite;

import android.database.sqlite.SQLiteDatabase;

public class ClientDb {
    private final static String TAG = ClientDb.class.getName();

    public synchronized static SQLiteDatabase openOrCreateDb() {
        return SingleSqliteDbManager.getInstance().getDb();
    }

    public synchronized static void close(SQLiteDatabase db) {
        SingleSqliteDbManager.getInstance().close(db);
    }
}
