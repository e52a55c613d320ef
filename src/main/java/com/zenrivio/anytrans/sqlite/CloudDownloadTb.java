/*
 * Keeps cloud download jobs in a SQLite table. write parses JSON jobs, stores each new one
 * Base64-encoded and reports each stored or retry job back through a callback; the query, update,
 * delete and count methods read and change the same table. Each public method opens its own
 * database through ClientDb and closes it in finally, so no connection is shared between calls,
 * and createTb has to have run before the others find the table. queryAll and getCount leave out
 * rows whose state is 5. Failures are logged and become -1 or null, except in getCount, which lets
 * them propagate.
 */
package com.zenrivio.anytrans.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anytrans.cloud.DownloadJob;
import com.zenrivio.anytrans.rx.RxJavaUtil;
import com.zenrivio.anytrans.sqlite.model.CloudLoadBean;
import com.zenrivio.anytrans.util.Base64Util;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.lambdainterfacelib.IConsumer;

import java.util.ArrayList;
import java.util.List;

public class CloudDownloadTb implements ISqlite<CloudLoadBean>, IPersist {
    private static final String tabName = "cloudloadtable";
    private static final String TAG = CloudDownloadTb.class.getName();

    @Override
    public void write(List<String> jsonlist, IConsumer<String> save) {
        new RxJavaUtil<>().syncRun(
                jsonlist,
                (jobs, consumer) -> internalWrite(jsonlist, json -> ((IConsumer) consumer).accept(json)),
                save
        );
    }

    private void internalWrite(List<String> jsonlist, IConsumer<String> save) {
        // One bean is reused for every row. This works because insertSq copies its fields into
        // fresh ContentValues before the next iteration overwrites them. State is never set here,
        // so each new row gets whatever state the bean already holds.
        CloudLoadBean bean = new CloudLoadBean();
        Gson gson = new Gson();
        for (String json : jsonlist) {
            DownloadJob job = gson.fromJson(json, new TypeToken<DownloadJob>() {
            }.getType());
            // A job without a taskId is dropped: no row is stored and save never sees it.
            if (TextUtils.isEmpty(job.getTaskId()))
                continue;
            // Jobs from this source are skipped; they are neither stored nor reported.
            if ("otherscloudLoad".equals(job.getDownloadRequest().getFrom()))
                continue;
            // A retry job is reported to save without being inserted, so retrying never adds a
            // second row for the same job.
            if (job.isRetry()) {
                if (save != null)
                    save.accept(json);
                continue;
            }
            bean.setTaskId(job.getTaskId());
            bean.setCreateTime(System.currentTimeMillis());
            // The full JSON text is stored Base64-encoded in data, so readers of data must decode
            // it before parsing.
            bean.setData(Base64Util.ecode(json.getBytes()));

            long oid = insert(bean);
            // A failed insert returns -1, and the job is then silently left out of what save
            // receives.
            if (oid != -1 && save != null) {
                save.accept(json);
            }

        }
    }

    @Override
    public void createTb() {
        SQLiteDatabase db = null;
        try {
            db = ClientDb.openOrCreateDb();
            // The data1 column is created, but no method here writes or reads it.
            String sql = "create table if not exists " + tabName + "(_id integer primary key autoincrement,taskId text,state integer,createtime long,data text,data1 text)";
            db.execSQL(sql);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "crate cloudload table ex:" + e.getMessage());
        } finally {
            if (db != null)
                ClientDb.close(db);
        }
    }

    @Override
    public long insert(CloudLoadBean bean) {
        if (bean == null)
            return -1;

        SQLiteDatabase db = null;
        long rc = -1;
        try {
            db = ClientDb.openOrCreateDb();
            rc = insertSq(db, bean);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "insert cloudload failed");
        } finally {
            if (db != null)
                ClientDb.close(db);
        }
        return rc;
    }

    @Override
    public List<CloudLoadBean> query(String offset, String limit, String key, String taskId) {
        List<CloudLoadBean> list = null;
        SQLiteDatabase db = null;
        try {
            db = ClientDb.openOrCreateDb();
            list = querySq(db, offset, limit, taskId);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "insert cloudload failed");
        } finally {
            if (db != null)
                ClientDb.close(db);
        }
        return list;
    }

    @Override
    public CloudLoadBean query(String key, String taskId) {

        // No offset or limit is passed, so no ORDER BY is applied; if several rows share a taskId,
        // which one comes first is not fixed.
        List<CloudLoadBean> list = query(null, null, key, taskId);
        if (list != null && list.size() > 0)
            return list.get(0);
        return null;
    }

    @Override
    public int delete(String key, String taskId) {

        SQLiteDatabase db = null;
        try {
            db = ClientDb.openOrCreateDb();
            int rc;
            // An empty or null taskId deletes every row in the table.
            if (TextUtils.isEmpty(taskId)) {
                rc = db.delete(tabName, null, null);
            } else {
                rc = db.delete(tabName, "taskId=?", new String[]{taskId});
            }
            return rc;
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "delete cloudload table ex:" + e.getMessage());
        } finally {
            if (db != null)
                ClientDb.close(db);
        }
        // This is reached only when an exception was caught.
        return -1;
    }

    @Override
    public int update(String updateKey, String selectionKey, String selection, String updateValue) {
        // With both keys empty, the call sets state on rows matching taskId. For example,
        // update(null, null, "t1", "5") sets state 5 for task t1, which then hides it from
        // queryAll and getCount.
        if (TextUtils.isEmpty(updateKey))
            updateKey = "state";
        if (TextUtils.isEmpty(selectionKey))
            selectionKey = "taskId";
        SQLiteDatabase db = null;
        int rc = -1;
        try {
            db = ClientDb.openOrCreateDb();
            ContentValues values = new ContentValues();
            values.put(updateKey, updateValue);
            rc = db.update(tabName, values, selectionKey + "=?", new String[]{selection});

        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "update cloudload failed");
        } finally {
            if (db != null)
                ClientDb.close(db);
        }
        return rc;
    }

    private long insertSq(SQLiteDatabase db, CloudLoadBean bean) {
        long rc = -1;
        try {
            ContentValues values = new ContentValues();
            values.put("taskId", bean.getTaskId());
            values.put("state", bean.getState());
            values.put("createtime", bean.getCreateTime());
            values.put("data", bean.getData());
            rc = db.insert(tabName, null, values);
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "insert cloudload table ex:" + e.getMessage());
        }
        return rc;
    }

    private List<CloudLoadBean> querySq(SQLiteDatabase db, String offset, String limit, String taskId) {
        List<CloudLoadBean> list = null;
        Cursor cursor = null;
        String order = null;
        // Paging needs both values; otherwise all matching rows come back with no ordering. The
        // offset counts rows, not pages: offset "20" with limit "10" gives the 21st to 30th newest
        // rows.
        if (!TextUtils.isEmpty(offset) && !TextUtils.isEmpty(limit)) {
            // The seven-argument SQLiteDatabase.query has no limit parameter, so LIMIT and OFFSET
            // are appended to the ORDER BY text.
            order = "_id" + StringUtils.format(" desc limit %s offset %s", limit, offset);
        }
        try {
            String sql = null;
            String[] args = null;
            if (!TextUtils.isEmpty(taskId)) {
                sql = "taskId" + "=?";
                args = new String[]{taskId};
            }
            cursor = db.query(tabName, new String[]{"_id", "taskId", "state", "createtime", "data"}, sql, args, null, null, order);
            // moveToFirst fails on an empty result, leaving list null.
            if (cursor != null && cursor.moveToFirst()) {
                list = new ArrayList<>();
                do {
                    CloudLoadBean bean = new CloudLoadBean();
                    bean.setTaskId(cursor.getString(cursor.getColumnIndex("taskId")));
                    bean.setCreateTime(cursor.getLong(cursor.getColumnIndex("createtime")));
                    bean.setState(cursor.getInt(cursor.getColumnIndex("state")));
                    bean.setData(cursor.getString(cursor.getColumnIndex("data")));
                    list.add(bean);
                } while (cursor.moveToNext());

            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "query cloudload db ex:" + e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
        }
        return list;
    }

    @Override
    public void queryAll(String key, String taskId, boolean b, IConsumer<CloudLoadBean> save) {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = ClientDb.openOrCreateDb();
            String sql = "state!=5";
            cursor = db.query(tabName, new String[]{"_id", "taskId", "state", "createtime", "data"}, sql, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    CloudLoadBean bean = new CloudLoadBean();
                    bean.setTaskId(cursor.getString(cursor.getColumnIndex("taskId")));
                    bean.setCreateTime(cursor.getLong(cursor.getColumnIndex("createtime")));
                    bean.setState(cursor.getInt(cursor.getColumnIndex("state")));
                    bean.setData(cursor.getString(cursor.getColumnIndex("data")));
                    if (save != null)
                        save.accept(bean);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "query cloudload db ex:" + e.getMessage());
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                ClientDb.close(db);
        }
    }

    public long getCount() {
        SQLiteDatabase db = null;
        Cursor cursor = null;
        try {
            db = ClientDb.openOrCreateDb();
            // This counts exactly the rows queryAll would deliver. There is no catch here, so an
            // exception reaches the caller after the finally block closes the cursor and database.
            cursor = db.query(tabName, new String[]{"count(_id)"}, "state!=5", null, null, null, null);
            if (cursor == null)
                return 0;
            if (cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        } finally {
            if (cursor != null)
                cursor.close();
            if (db != null)
                ClientDb.close(db);
        }
        // Reached when the count cursor has no first row.
        return 0;
    }
}
