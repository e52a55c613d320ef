/*
 * Stores upload jobs, received as JSON strings, in the SQLite table "clouduploadtable", and reads,
 * updates, counts and deletes them. write hands the strings to internalWrite through
 * RxJavaUtil.syncRun. internalWrite parses each one into an UploadJob and saves it Base64-encoded
 * through insert. Every public method opens its own database with ClientDb.openOrCreateDb and
 * closes it in a finally block, so no connection is kept between calls. getCount and queryAll
 * leave out rows whose state is 5. Errors are logged and turned into -1 or null, except in
 * getCount, where they reach the caller.
 */
package com.zenrivio.anytrans.sqlite;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anytrans.cloud.UploadJob;
import com.zenrivio.anytrans.rx.RxJavaUtil;
import com.zenrivio.anytrans.sqlite.model.CloudUploadBean;
import com.zenrivio.anytrans.util.Base64Util;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.lambdainterfacelib.IConsumer;

import java.util.ArrayList;
import java.util.List;

public class CloudUploadTb implements ISqlite<CloudUploadBean>,IPersist
{
    private static final String TAG = CloudDownloadTb.class.getName();
    private final static String tabName = "clouduploadtable";

    @Override
    public void write(List<String> arrayList, IConsumer<String> action) {
        // Values that internalWrite reports are passed to the consumer that syncRun supplies, not
        // straight to action.
        new RxJavaUtil<>().syncRun(arrayList, (data, consumer) -> internalWrite(arrayList, value -> ((IConsumer) consumer).accept(value)), action);
    }
    /**
     * One CloudUploadBean is reused for every string: taskId, createTime and data are overwritten
     * on each pass. state is never set here, so insertSq writes whatever getState returns on a
     * freshly built bean.
     */
    private void internalWrite(List<String> arrayList, IConsumer<String> action){
        CloudUploadBean cloudUploadBean = new CloudUploadBean();
        Gson gson = new Gson();
        for (String value:arrayList) {
            UploadJob job = gson.fromJson(value, new TypeToken<UploadJob>() {}.getType());
            // Jobs with a null or empty task id are dropped without reaching action.
            if(TextUtils.isEmpty(job.getTaskId())) continue;
            // Retry jobs are reported to action without inserting anything, so they add no new
            // row.
            if(job.isRetry()){
                if(action != null){
                    action.accept(value);
                }
                continue;
            }
            cloudUploadBean.setTaskId(job.getTaskId());
            cloudUploadBean.setCreateTime(System.currentTimeMillis());
            // The whole JSON string, not only the task id, is kept in the data column in Base64
            // form. It is read back undecoded by querySq and queryAll.
            cloudUploadBean.setData(Base64Util.ecode(value.getBytes()));

            long id = insert(cloudUploadBean);
            // insert returns -1 both when the insert fails and when an exception was caught, so
            // action only sees values that were stored.
            if(id != -1){
                if(action != null){
                    action.accept(value);
                }
            }
        }
    }

    /**
     * "if not exists" lets this run on every start without failing once the table exists. No
     * method of this class writes or reads the data1 column.
     */
    @Override
    public void createTb() {
        SQLiteDatabase database = null;
        try{
            database = ClientDb.openOrCreateDb();
            String sql    = "create table if not exists "+tabName+"(_id integer primary key autoincrement,"
                    + "taskId text,"
                    + "state integer,"
                    + "createtime long,"
                    + "data text,"
                    + "data1 text)";
            database.execSQL(sql);
        }catch (Exception e){
            LogMessagerUtil.logERROR(TAG,"crate history table ex:"+e.getMessage());
        }finally{
            if(database != null)
                ClientDb.close(database);
        }
    }

    /**
     * Returns the new row id, or -1 for a null bean or any failure.
     */
    @Override
    public long insert(CloudUploadBean cloudUploadBean) {
        if(cloudUploadBean == null)
            return -1;

        long id = -1;
        SQLiteDatabase database = null;
        try{
            database = ClientDb.openOrCreateDb();
            id = insertSq(database,cloudUploadBean);
        }catch (Exception e){
            LogMessagerUtil.logERROR(TAG,"insert cloudload failed");
        }finally{
            if(database != null)
                ClientDb.close(database);
        }
        return id;
    }

    /**
     * key is not used. Returns null, not an empty list, when no row matches or the query fails.
     * Paging applies only when offset and limit are both non-empty.
     */
    @Override
    public List<CloudUploadBean> query(String offset, String limit, String key, String taskId) {
        List<CloudUploadBean> lists = null;
        SQLiteDatabase database = null;
        try{
            database = ClientDb.openOrCreateDb();
            lists = querySq(database,offset,limit,taskId);
        }catch (Exception e){
            LogMessagerUtil.logERROR(TAG,"insert cloudload failed");
        }finally{
            if(database != null)
                ClientDb.close(database);
        }
        return lists;
    }

    /**
     * key is not used. A null or empty taskId removes every row in the table. Returns the number
     * of rows deleted, or -1 if an exception was caught.
     */
    @Override
    public int delete(String key, String taskId) {
        int count = -1;
        SQLiteDatabase database = null;
        try{
            database = ClientDb.openOrCreateDb();
            String whereCond = null;
            if(TextUtils.isEmpty(taskId))
                count = database.delete(tabName,null,null);
            else{
                whereCond = "taskId=?";
                count = database.delete(tabName,whereCond,new String[]{taskId});
            }

        }catch (Exception e){
            LogMessagerUtil.logERROR(TAG,"delete cloudload table ex:"+e.getMessage());
        }finally{
            if(database != null)
                ClientDb.close(database);
        }

        return count;
    }

    /**
     * Column names default to state and taskId and are joined into the SQL text; only the
     * selection value is bound. For example, update(null, null, "t1", "5") runs SET state='5'
     * WHERE taskId='t1', which also hides those rows from getCount and queryAll.
     */
    @Override
    public int update(String updataKey, String selectionKey, String selection, String updateValue) {
        if(TextUtils.isEmpty(updataKey))
            updataKey = "state";
        if(TextUtils.isEmpty(selectionKey))
            selectionKey = "taskId";

        int count = -1;
        SQLiteDatabase database = null;
        try{
            database = ClientDb.openOrCreateDb();

            ContentValues contentValues = new ContentValues();
            contentValues.put(updataKey,updateValue);

            String whereClaus = selectionKey+"=?";
            count = database.update(tabName,contentValues,whereClaus,new String[]{selection});
        }catch (Exception e){
            LogMessagerUtil.logERROR(TAG,"update cloudload failed");
        }finally{
            if(database != null)
                ClientDb.close(database);
        }
        return count;
    }

    /*Private method*/
    private long insertSq(SQLiteDatabase db,CloudUploadBean cloudUploadBean){
        // The data1 column is left unset.
        long id = -1;
        try{
            ContentValues contentValues = new ContentValues();
            contentValues.put("taskId",cloudUploadBean.getTaskId());
            contentValues.put("state", cloudUploadBean.getState());
            contentValues.put("createtime",cloudUploadBean.getCreateTime());
            contentValues.put("data",cloudUploadBean.getData());

            id = db.insert(tabName, null, contentValues);
        }catch (Exception e){
            LogMessagerUtil.logERROR(TAG,"insert cloudload table ex:"+e.getMessage());
        }

        return id;
    }

    private List<CloudUploadBean> querySq(SQLiteDatabase db,String offset,String limit,String taskId){
        List<CloudUploadBean> cloudUploadBeans = null;
        Cursor cursor = null;

        String where = null;
        String[] whereArgs = null;
        String sortOrder = null;

        // The limit clause rides on the orderBy argument. With offset "40" and limit "20" this
        // yields "_id desc limit 20 offset 40", which skips the 40 newest rows and returns the
        // next 20. If either value is missing, there is neither ordering nor limit.
        if(!TextUtils.isEmpty(offset) && !TextUtils.isEmpty(limit)){
            sortOrder = "_id" + StringUtils.format(" desc limit %s offset %s",limit,offset);
        }

        try{

            if(!TextUtils.isEmpty(taskId)){
                where = "taskId=?";
                whereArgs = new String[]{taskId};
            }
            cursor = db.query(tabName,new String[]{"_id","taskId","state","createtime","data"},
                    where,whereArgs,null,null,sortOrder);

            // The list is created only once a first row exists, so an empty result stays null.
            if(cursor != null && cursor.moveToFirst()){
                cloudUploadBeans = new ArrayList<>();
                do{
                    CloudUploadBean cloudUploadBean = new CloudUploadBean();
                    cloudUploadBean.setTaskId(cursor.getString(cursor.getColumnIndex("taskId")));
                    cloudUploadBean.setCreateTime(cursor.getLong(cursor.getColumnIndex("createtime")));
                    cloudUploadBean.setState(cursor.getInt(cursor.getColumnIndex("state")));
                    cloudUploadBean.setData(cursor.getString(cursor.getColumnIndex("data")));
                    cloudUploadBeans.add(cloudUploadBean);
                }while (cursor.moveToNext());
            }
        }catch (Exception e){
            LogMessagerUtil.logERROR(TAG,"query cloudload db ex:"+e.getMessage());
        }finally {
            if(cursor != null)
                cursor.close();
        }

        return cloudUploadBeans;

    }

    /**
     * Counts the rows whose state is not 5, reading count(_id) from the first row of the cursor.
     * There is no catch block, so database exceptions propagate to the caller, although the
     * finally block still closes the cursor and the database. The early return of 0 for a null
     * cursor also passes through that finally block.
     */
    public long getCount()
    {
        long count = 0;
        Cursor c = null;
        SQLiteDatabase database = null;
        try
        {
            database = ClientDb.openOrCreateDb();
            c = database.query(tabName, new String[]
                                {
                                "count(_id)"
                                }
                                , "state!=5", null, null, null, null);
            if (c == null) {
                return 0;
            }
            if (c.moveToFirst())
            {
                count = c.getLong(0);
            }

        }
        finally {
            if (c != null) {
                c.close();
            }
            if(database != null){
                ClientDb.close(database);
            }
        }
        return count;
    }

    /**
     * key, taskId and b are not used. Each row whose state is not 5 is built and passed to the
     * consumer one at a time, with no list held in memory. The order is whatever SQLite returns,
     * and the consumer runs while the database is still open.
     */
    @Override
    public void queryAll(String key, String taskId,boolean b, IConsumer<CloudUploadBean> consumer) {
        Cursor cursor = null;
        SQLiteDatabase database = null;
        try{

            database = ClientDb.openOrCreateDb();
            cursor = database.query(tabName,new String[]{"_id","taskId","state","createtime","data"},
                    "state!=5",null,null,null,null);
            if(cursor != null && cursor.moveToFirst()){

                do{
                    CloudUploadBean cloudUploadBean = new CloudUploadBean();
                    cloudUploadBean.setTaskId(cursor.getString(cursor.getColumnIndex("taskId")));
                    cloudUploadBean.setCreateTime(cursor.getLong(cursor.getColumnIndex("createtime")));
                    cloudUploadBean.setState(cursor.getInt(cursor.getColumnIndex("state")));
                    cloudUploadBean.setData(cursor.getString(cursor.getColumnIndex("data")));
                    if(consumer != null){
                        consumer.accept(cloudUploadBean);
                    }
                }while (cursor.moveToNext());
            }
        }catch (Exception e){
            LogMessagerUtil.logERROR(TAG,"query cloudload db ex:"+e.getMessage());
        }finally {
            if(cursor != null)
                cursor.close();
            if(database != null){
                ClientDb.close(database);
            }
        }
    }

    /**
     * Returns the first row of the unpaged query, or null. Because that query has no sort order,
     * "first" is whatever SQLite returns first among the rows matching taskId.
     */
    @Override
    public CloudUploadBean query(String key, String taskId) {
        List<CloudUploadBean> list = query(null,null,key,taskId);
        if(list != null && list.size() > 0){
            return list.get(0);
        }
        return null;
    }
}
