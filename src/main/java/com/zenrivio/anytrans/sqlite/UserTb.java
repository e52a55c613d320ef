/*
 * Stores user records holding a serviceId in an SQLite table named usertable and reads one back as
 * a UserBean. Each method opens its own connection through ClientDb and closes it in a finally
 * block. Failures are logged instead of thrown.
 */
package com.zenrivio.anytrans.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.zenrivio.anytrans.sqlite.model.UserBean;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;

import java.util.List;

/**
 * Sqlite Table {@link UserTb}
 *
 */
public class UserTb implements ISqlite<UserBean> {

    private static final String TAG = UserTb.class.getName();

    @Override
    public void createTb() {

        SQLiteDatabase db = null;
        try {
            db = ClientDb.openOrCreateDb();
            // The serviceId column has no declared type, so SQLite keeps whatever value type is
            // given.
            db.execSQL("create table if not exists usertable" +
                    "(_id integer primary key autoincrement," +
                    "serviceId)");
        } catch (final Exception e) {
            LogMessagerUtil.logERROR(TAG, "crate user table ex:" + e.getMessage());
        } finally {
            if (db != null) {
                ClientDb.close(db);
            }
        }
    }

    @Override
    public long insert(UserBean data) {

        SQLiteDatabase db = null;
        long result = -1;
        try {
            // With null data, the getServiceId call below throws inside the try, so the error is
            // logged and -1 returned; on success the new row id is returned.
            db = ClientDb.openOrCreateDb();

            final ContentValues cv = new ContentValues();
            cv.put("serviceId", data.getServiceId());

            result = db.insert("usertable", null, cv);
        } catch (final Exception e) {
            LogMessagerUtil.logERROR(TAG, "insert user table ex:" + e.getMessage());
        } finally {
            if (db != null) {
                ClientDb.close(db);
            }
        }

        return result;
    }

    @Override
    public UserBean query(String key, String option) {

        SQLiteDatabase db = null;
        Cursor c = null;
        UserBean userBean = null;

        try {
            db = ClientDb.openOrCreateDb();
            // No selection or order is given, so only the first row SQLite returns is read and any
            // later rows are ignored.
            c = db.query("usertable",
                    new String[]{"_id", "serviceId"}, null, null, null, null, null);

            if (c != null) {
                if (c.moveToFirst()) {
                    final UserBean result = new UserBean();
                    // Index 1 is serviceId in the projection above, so reordering that array
                    // changes what this reads.
                    result.setServiceId(c.getString(1));
                    userBean = result;
                }
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "query user db ex:" + e.getMessage());
        } finally {
            // The cursor is closed before the connection it came from.
            if (c != null) {
                c.close();
            }

            if (db != null) {
                ClientDb.close(db);
            }
        }

        // Null when the table is empty or the query failed.
        return userBean;
    }

    @Override
    public List<UserBean> query(String key, String option, String equalsKey, String equalsValue) {
        return null;
    }

    @Override
    public int delete(String equalsKey, String equalsValue) {

        return 0;
    }
}
