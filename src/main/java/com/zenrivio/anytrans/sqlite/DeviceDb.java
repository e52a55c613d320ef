/*
 * Keeps DeviceData records in the SQLite table "devicetable", opening and closing a database
 * through ClientDb around each public call. insert writes only deviceId, platform and name.
 * modifytime is filled only if update sets it, and the data column is neither written nor read.
 * Reads go through querySq, which uses the same orderBy-with-limit paging as the upload table.
 * Failures are logged and come back as -1 or null, and the single-record query always returns
 * null.
 */
package com.zenrivio.anytrans.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.protocol.DeviceData;

import java.util.ArrayList;
import java.util.List;

public class DeviceDb implements ISqlite<DeviceData>
{
    private final static String tabName = "devicetable";

    private static final String TAG = DeviceDb.class.getName();

    @Override
    public void createTb()
    {
        SQLiteDatabase database = null;
        try
        {
            database = ClientDb.openOrCreateDb();
            String sql    = "create table if not exists " + tabName + "(_id integer primary key autoincrement," + "deviceId text," + "platform text," + "name text," + "modifytime text," + "data text)";
            database.execSQL(sql);
        } catch (Exception e)
        {
            LogMessagerUtil.logERROR(TAG, "crate device table ex:" + e.getMessage());
        } finally
        {
            if (database != null)
            {
                ClientDb.close(database);
            }
        }

    }

    /**
     * Returns the new row id, or -1 for null data or any failure.
     */
    @Override
    public long insert(DeviceData data)
    {
        if (data == null)
        {
            return -1;
        }

        long           id       = -1;
        SQLiteDatabase database = null;
        try
        {
            database = ClientDb.openOrCreateDb();
            id = insertSq(database, data);
        } catch (Exception e)
        {
            LogMessagerUtil.logERROR(TAG, "insert device failed");
        } finally
        {
            if (database != null)
            {
                ClientDb.close(database);
            }
        }
        return id;
    }

    /**
     * key is not used. selectionArg filters on deviceId when it is non-empty. The result is null
     * when nothing matches or the query fails.
     */
    @Override
    public List<DeviceData> query(String offset, String limit, String key, String selectionArg)
    {
        List<DeviceData> lists    = null;
        SQLiteDatabase   database = null;
        try
        {
            database = ClientDb.openOrCreateDb();
            lists = querySq(database, offset, limit, selectionArg);
        } catch (Exception e)
        {
            LogMessagerUtil.logERROR(TAG, "insert transferSession failed");
        } finally
        {
            if (database != null)
            {
                ClientDb.close(database);
            }
        }
        return lists;
    }

    /**
     * key is not used. There is no delete-all branch: only rows whose deviceId equals the argument
     * are removed. Returns the number of rows deleted, or -1 if an exception was caught.
     */
    @Override
    public int delete(String key, String deviceId)
    {
        int count = -1;
        SQLiteDatabase database = null;
        try
        {
            database = ClientDb.openOrCreateDb();
            count = database.delete(tabName, "deviceId=?", new String[]{deviceId});

        } catch (Exception e)
        {
            LogMessagerUtil.logERROR(TAG, "delete device table ex:" + e.getMessage());
        } finally
        {
            if (database != null)
            {
                ClientDb.close(database);
            }
        }
        return count;
    }

    /**
     * modifytime and data are not put here, so new rows hold null in those columns.
     */
    private long insertSq(SQLiteDatabase db, DeviceData message)
    {
        long id = -1;
        try
        {
            ContentValues contentValues = new ContentValues();
            contentValues.put("deviceId", message.getDeviceId());
            contentValues.put("platform", message.getPlatform());
            contentValues.put("name", message.getDeviceName());
            id = db.insert(tabName, null, contentValues);
        } catch (Exception e)
        {
            LogMessagerUtil.logERROR(TAG, "insert device table ex:" + e.getMessage());
        }

        return id;
    }

    private List<DeviceData> querySq(SQLiteDatabase db, String offset, String limit, String deviceId)
    {
        Cursor   cursor = null;
        String   where  = null;
        String[] selectionArgs = null;
        String   sortOrder     = null;
        // Paging rides on the orderBy argument. Offset "0" and limit "10" give "_id desc limit 10
        // offset 0", which returns the ten newest rows. Without both values, every matching row
        // comes back unordered.
        if (!TextUtils.isEmpty(offset) && !TextUtils.isEmpty(limit))
        {
            sortOrder = "_id" + StringUtils.format(" desc limit %s offset %s", limit, offset);
        }

        List<DeviceData> datas = null;
        try
        {
            if (!TextUtils.isEmpty(deviceId))
            {
                where = "deviceId=?";
                selectionArgs = new String[]{deviceId};
            }

            // The data column is not selected, so it never reaches DeviceData.
            cursor = db.query(tabName, new String[]{"_id", "deviceId", "platform", "name", "modifytime"}, where, selectionArgs, null, null, sortOrder);

            if (cursor != null && cursor.moveToFirst())
            {
                // The list is created only after a first row is found, so no match yields null.
                datas = new ArrayList<>();

                do
                {
                    DeviceData deviceData = new DeviceData();

                    deviceData.setDeviceId(cursor.getString(cursor.getColumnIndex("deviceId")));
                    deviceData.setPlatform(cursor.getString(cursor.getColumnIndex("platform")));
                    deviceData.setDeviceName(cursor.getString(cursor.getColumnIndex("name")));
                    // This stays null unless an update call has written modifytime for this row.
                    deviceData.setModifytime(cursor.getString(cursor.getColumnIndex("modifytime")));

                    datas.add(deviceData);
                } while (cursor.moveToNext());
            }
        } catch (Exception e)
        {
            LogMessagerUtil.logERROR(TAG, "query device db ex:" + e.getMessage());
        } finally
        {
            if (cursor != null)
            {
                cursor.close();
            }
        }

        return datas;

    }

    /**
     * Unlike CloudUploadTb, no default column names are filled in. Both updataKey and selectionKey
     * are pasted into the SQL, so empty or unknown names make the update throw; that error is
     * logged and -1 is returned. Otherwise the result is the number of rows changed.
     */
    @Override
    public int update(String updataKey, String selectionKey, String selection, String updateValue)
    {
        int            count    = -1;
        SQLiteDatabase database = null;
        try
        {
            database = ClientDb.openOrCreateDb();

            ContentValues contentValues = new ContentValues();


            contentValues.put(updataKey, updateValue);

            String whereClaus = selectionKey + "=?";
            count = database.update(tabName, contentValues, whereClaus, new String[]{selection});
        } catch (Exception e)
        {
            LogMessagerUtil.logERROR(TAG, "update cloudload failed");
        } finally
        {
            if (database != null)
            {
                ClientDb.close(database);
            }
        }
        return count;
    }


    /**
     * Returns null for every argument, so callers cannot fetch a single device through this
     * method.
     */
    @Override
    public DeviceData query(String key, String selectionArg)
    {
        return null;
    }
}
