/*
 * Writes SmsEntity records into the system SMS provider. Each record goes to the folder URI that
 * matches its type: inbox, sent, draft, failed or queued. Records of any other type are skipped.
 * smsBulkInsert sorts records into per-folder lists in one map, and insertBatch flushes a folder
 * with bulkInsert each time its list reaches 1024. Lists still pending at the end are written with
 * insert for a single record or bulkInsert for more. insertSMS writes one record directly.
 */
package com.zenrivio.anytrans.db;

import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.Telephony;

import com.zenrivio.anytrans.bean.sms.SmsEntity;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class SmsOperDbInsert {

    /**
     * Log tag for the debug counts.
     */
    private final String TAG = SmsOperDbInsert.class.getName();


    private final static String SMS_URI_INBOX = "content://sms/inbox";// SMS_TYPE_INBOX是1，可以作为查询条件
    private static final String SMS_URI_SEND = "content://sms/sent";// SMS_TYPE_SEND是2，可以作为查询条件
    private static final String SMS_URI_DRAFT = "content://sms/draft";// SMS_TYPE_DRAFT是3，可以作为查询条件
    private static final String SMS_URI_FAILED = "content://sms/failed";// SMS_TYPE_FAILED是5，可以作为查询条件
    private static final String SMS_URI_QUEUED = "content://sms/queued";// SMS_TYPE_QUEUED是6，可以作为查询条件

    /**
     * data must be non-null. For example, 2500 inbox records are written as 1024 at the 1024th,
     * 1024 more at the 2048th, and the last 452 in the final loop. Across folders the writes
     * follow HashMap key order, not input order.
     */
    public void smsBulkInsert(Context context, List<SmsEntity> data) {
        Map<String, List<SmsEntity>> batchInsertMap = new HashMap<>();
        String uri;
        for (SmsEntity entity : data) {
            if (entity.type == Telephony.Sms.MESSAGE_TYPE_INBOX) {
                insertBatch(entity, context, batchInsertMap, SMS_URI_INBOX);
            } else if (entity.type == Telephony.Sms.MESSAGE_TYPE_SENT) {
                insertBatch(entity, context, batchInsertMap, SMS_URI_SEND);
            } else if (entity.type == Telephony.Sms.MESSAGE_TYPE_DRAFT) {
                insertBatch(entity, context, batchInsertMap, SMS_URI_DRAFT);
            } else if (entity.type == Telephony.Sms.MESSAGE_TYPE_FAILED) {
                insertBatch(entity, context, batchInsertMap, SMS_URI_FAILED);
            } else if (entity.type == Telephony.Sms.MESSAGE_TYPE_QUEUED) {
                insertBatch(entity, context, batchInsertMap, SMS_URI_QUEUED);
            }
        }
        Iterator<String> it = batchInsertMap.keySet().iterator();
        while (it.hasNext()) {
            uri = it.next();
            // Lists left in the map hold between 1 and 1023 records, because full lists are
            // removed as soon as they are flushed.
            List<ContentValues> cvs = getContentValues(batchInsertMap.get(uri));

            if (cvs.size() > 0) {
                if (cvs.size() == 1) {
                    // A single leftover record goes through plain insert instead of bulkInsert.
                    context.getContentResolver().insert(Uri.parse(uri), cvs.get(0));
                } else {
                    int count = context.getContentResolver().bulkInsert(Uri.parse(uri), cvs.toArray(new ContentValues[cvs.size()]));
                    LogMessagerUtil.logDebug(TAG, "insert count:" + count);
                }

            }
        }

    }

    /**
     * 批量插入,每满1024条插入一次
     */
    private final void insertBatch(SmsEntity entity, Context context, Map<String, List<SmsEntity>> map, String folderUri) {
        // The map is owned by the calling smsBulkInsert and is shared across all of its calls to
        // this method.
        if (!map.containsKey(folderUri)) {
            map.put(folderUri, new ArrayList<SmsEntity>());
        }
        map.get(folderUri).add(entity);
        if (map.get(folderUri).size() == 1024) {
            // Removing the list means the next record for this folder starts a new one, and these
            // records are not written again by the final loop.
            List<ContentValues> cvs = getContentValues(map.remove(folderUri));
            int count = context.getContentResolver().bulkInsert(Uri.parse(folderUri), cvs.toArray(new ContentValues[cvs.size()]));

            LogMessagerUtil.logDebug(TAG, "insert batch count:" + count);
        }
    }

    /**
     * type is not stored as a column; the folder URI chosen by the caller stands for it. protocol
     * is always 0.
     */
    private List<ContentValues> getContentValues(List<SmsEntity> list) {
        List<ContentValues> cvs = new ArrayList<>();
        for (SmsEntity e : list) {
            ContentValues values = new ContentValues();
            values.put("thread_id", e.thread_id);
            values.put("address", e.address);
            values.put("protocol", 0);
            values.put("read", e.read);
            values.put("status", e.status);
            values.put("body",e.body);
            values.put("date", e.date);
            cvs.add(values);
        }
        return cvs;
    }


    /**
     * Sets the same columns as getContentValues. A type outside the five folders inserts nothing.
     */
    public void insertSMS(Context context, SmsEntity entity) {
        ContentValues values = new ContentValues();
        values.put("thread_id", entity.thread_id);
        values.put("address", entity.address);
        values.put("protocol", 0);
        values.put("read", entity.read);
        values.put("status", entity.status);
        values.put("body",entity.body);
        values.put("date", entity.date);
        if (entity.type == Telephony.Sms.MESSAGE_TYPE_INBOX) {
            context.getContentResolver().insert(Uri.parse(SMS_URI_INBOX), values);
        } else if (entity.type == Telephony.Sms.MESSAGE_TYPE_SENT) {
            context.getContentResolver().insert(Uri.parse(SMS_URI_SEND), values);
        } else if (entity.type == Telephony.Sms.MESSAGE_TYPE_DRAFT) {
            context.getContentResolver().insert(Uri.parse(SMS_URI_DRAFT), values);
        } else if (entity.type == Telephony.Sms.MESSAGE_TYPE_FAILED) {
            context.getContentResolver().insert(Uri.parse(SMS_URI_FAILED), values);
        } else if (entity.type == Telephony.Sms.MESSAGE_TYPE_QUEUED) {
            context.getContentResolver().insert(Uri.parse(SMS_URI_QUEUED), values);
        }
        // Empties the values once the insert call has returned.
        values.clear();
    }
}
