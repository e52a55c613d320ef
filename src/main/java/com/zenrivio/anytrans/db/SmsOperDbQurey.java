package com.zenrivio.anytrans.db;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.Telephony;
import android.text.TextUtils;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.bean.sms.AddrEntity;
import com.zenrivio.anytrans.bean.sms.PartEntity;
import com.zenrivio.anytrans.bean.sms.SmsEntity;
import com.zenrivio.anytrans.bean.sms.ThreadsEntity;
import com.zenrivio.anytrans.cache.dbcache.SmsCacheManager;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Reads conversations with their SMS and MMS messages from the telephony provider. The messages,
 * MMS parts and recipient numbers are read once into SmsCacheManager and reused until it is
 * cleared.
 */
public class SmsOperDbQurey {
    private static final String TAG = SmsOperDbQurey.class.getName();

    private static final Uri THREADS_URI = Uri.parse("content://mms-sms/conversations?simple=true");
    private static final Uri CANONICAL_ADDRESSES_URI = Uri.parse("content://mms-sms/canonical-addresses");
    private static final Uri SMS_URI = Uri.parse("content://sms");
    private static final Uri MMS_URI = Uri.parse("content://mms");
    private static final Uri MMS_PART_URI = Uri.parse("content://mms/part");

    private static final int PDU_FROM = 137;
    private static final int PDU_TO = 151;

    private final ContentResolver resolver;
    private final Map<String, String> contactNames = new HashMap<>();

    public SmsOperDbQurey() {
        Context context = MainApplication.getContext();
        this.resolver = context.getContentResolver();
    }

    /**
     * Every conversation, newest first, each with all of its messages.
     */
    public List<ThreadsEntity> getAllThreadSMS() {
        return queryThreads(0, Integer.MAX_VALUE);
    }

    /**
     * count conversations from offset start, newest first, each with all of its messages, oldest
     * message first.
     */
    public List<ThreadsEntity> queryThreads(int start, int count) {
        loadCache();
        List<ThreadsEntity> threads = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(THREADS_URI, null, null, null, "date DESC");
            if (cursor == null || !cursor.moveToPosition(Math.max(start, 0))) {
                return threads;
            }
            do {
                threads.add(getThread(cursor));
            } while (threads.size() < count && cursor.moveToNext());
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "query threads ex:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return threads;
    }

    private ThreadsEntity getThread(Cursor cursor) {
        ThreadsEntity thread = new ThreadsEntity();
        thread.id = getInt(cursor, "_id");
        thread.date = getLong(cursor, "date");
        thread.snippet = getString(cursor, "snippet");
        thread.type = getInt(cursor, "type");
        thread.message_count = getInt(cursor, "message_count");
        List<String> recipients = new ArrayList<>();
        List<String> names = new ArrayList<>();
        String recipientIds = getString(cursor, "recipient_ids");
        if (!TextUtils.isEmpty(recipientIds)) {
            Map<Integer, String> addressMap = SmsCacheManager.getInstance().getAddressMap();
            for (String recipientId : recipientIds.trim().split(" +")) {
                try {
                    String number = addressMap.get(Integer.parseInt(recipientId));
                    if (number != null) {
                        recipients.add(number);
                        String name = getContactName(number);
                        names.add(TextUtils.isEmpty(name) ? number : name);
                    }
                } catch (NumberFormatException e) {
                    LogMessagerUtil.logDebug(TAG, "recipient id ex:" + e.getMessage());
                }
            }
        }
        thread.setRecipients(recipients);
        thread.threadsname = TextUtils.join(",", names);
        List<SmsEntity> messages = new ArrayList<>();
        List<SmsEntity> sms = SmsCacheManager.getInstance().getSmsEntityMap().get(thread.id);
        if (sms != null) {
            messages.addAll(sms);
        }
        List<SmsEntity> mms = SmsCacheManager.getInstance().getMmsEntityMap().get(thread.id);
        if (mms != null) {
            messages.addAll(mms);
        }
        Collections.sort(messages, (a, b) -> Long.compare(a.date, b.date));
        thread.setMessageList(messages);
        return thread;
    }

    private void loadCache() {
        SmsCacheManager cache = SmsCacheManager.getInstance();
        synchronized (cache) {
            if (cache.getAddressMap().isEmpty()) {
                loadAddresses(cache.getAddressMap());
            }
            if (cache.getSmsEntityMap().isEmpty()) {
                loadSms(cache.getSmsEntityMap());
            }
            if (cache.getMmsEntityMap().isEmpty()) {
                if (cache.getPartContentMap().isEmpty()) {
                    loadParts(cache.getPartContentMap());
                }
                loadMms(cache.getMmsEntityMap(), cache.getPartContentMap());
            }
        }
    }

    private void loadAddresses(Map<Integer, String> addressMap) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(CANONICAL_ADDRESSES_URI, null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    addressMap.put(getInt(cursor, "_id"), getString(cursor, "address"));
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "query addresses ex:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void loadSms(Map<Integer, List<SmsEntity>> smsMap) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(SMS_URI, null, null, null, "date ASC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    SmsEntity entity = new SmsEntity();
                    entity.smsType = SmsEntity.SMS;
                    entity._id = getInt(cursor, "_id");
                    entity.thread_id = getInt(cursor, "thread_id");
                    entity.address = getString(cursor, "address");
                    entity.body = getString(cursor, "body");
                    entity.date = getLong(cursor, "date");
                    entity.read = getInt(cursor, "read");
                    entity.status = getInt(cursor, "status");
                    entity.type = getInt(cursor, "type");
                    entity.sub = getString(cursor, "subject");
                    entity.addrList = new ArrayList<>();
                    entity.partList = new ArrayList<>();
                    addToThread(smsMap, entity);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "query sms ex:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    /**
     * MMS dates are stored in seconds and are turned into milliseconds here, like SMS dates.
     */
    private void loadMms(Map<Integer, List<SmsEntity>> mmsMap, Map<Integer, List<PartEntity>> partMap) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(MMS_URI, null, null, null, "date ASC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    SmsEntity entity = new SmsEntity();
                    entity.smsType = SmsEntity.MMS;
                    entity._id = getInt(cursor, "_id");
                    entity.thread_id = getInt(cursor, "thread_id");
                    entity.date = getLong(cursor, "date") * 1000L;
                    entity.read = getInt(cursor, "read");
                    entity.status = getInt(cursor, "st");
                    entity.type = getInt(cursor, "msg_box");
                    entity.sub = getString(cursor, "sub");
                    entity.sub_cs = getInt(cursor, "sub_cs");
                    entity.ct_t = getString(cursor, "ct_t");
                    entity.m_cls = getString(cursor, "m_cls");
                    entity.m_size = getLong(cursor, "m_size");
                    entity.pri = getInt(cursor, "pri");
                    entity.tr_id = getString(cursor, "tr_id");
                    entity.v = getInt(cursor, "v");
                    entity.addrList = queryMmsAddresses(entity._id);
                    entity.address = getMmsAddress(entity);
                    List<PartEntity> parts = partMap.get(entity._id);
                    entity.partList = parts == null ? new ArrayList<>() : parts;
                    entity.body = getMmsText(entity.partList);
                    addToThread(mmsMap, entity);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "query mms ex:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private List<AddrEntity> queryMmsAddresses(int mmsId) {
        List<AddrEntity> addresses = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = resolver.query(Uri.parse("content://mms/" + mmsId + "/addr"), null, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    AddrEntity addr = new AddrEntity();
                    addr.address = getString(cursor, "address");
                    addr.type = getInt(cursor, "type");
                    addr.charset = getInt(cursor, "charset");
                    addresses.add(addr);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "query mms address ex:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return addresses;
    }

    /**
     * The sender of a received message, or the first recipient of any other.
     */
    private String getMmsAddress(SmsEntity entity) {
        int wanted = entity.type == Telephony.Mms.MESSAGE_BOX_INBOX ? PDU_FROM : PDU_TO;
        for (AddrEntity addr : entity.addrList) {
            if (addr.type == wanted) {
                return addr.address;
            }
        }
        return null;
    }

    private String getMmsText(List<PartEntity> parts) {
        StringBuilder text = new StringBuilder();
        for (PartEntity part : parts) {
            if ("text/plain".equals(part.ct) && part.text != null) {
                if (text.length() > 0) {
                    text.append('\n');
                }
                text.append(part.text);
            }
        }
        return text.toString();
    }

    /**
     * Parts are grouped by the id of their message. A part with data gets the url it is read from
     * through getMessageAttachment.
     */
    private void loadParts(Map<Integer, List<PartEntity>> partMap) {
        Cursor cursor = null;
        try {
            cursor = resolver.query(MMS_PART_URI, null, null, null, "seq ASC");
            if (cursor != null && cursor.moveToFirst()) {
                do {
                    PartEntity part = new PartEntity();
                    part.id = getInt(cursor, "_id");
                    part.seq = getInt(cursor, "seq");
                    part.ct = getString(cursor, "ct");
                    part.name = getString(cursor, "name");
                    part.chset = getInt(cursor, "chset");
                    part.cid = getString(cursor, "cid");
                    part.cl = getString(cursor, "cl");
                    part.partname = getString(cursor, "fn");
                    part.text = getString(cursor, "text");
                    if (!TextUtils.isEmpty(getString(cursor, "_data"))) {
                        part.attachmentUrl = "/getMessageAttachment?partId=" + part.id;
                    }
                    int mid = getInt(cursor, "mid");
                    List<PartEntity> parts = partMap.get(mid);
                    if (parts == null) {
                        parts = new ArrayList<>();
                        partMap.put(mid, parts);
                    }
                    parts.add(part);
                } while (cursor.moveToNext());
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "query mms part ex:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }

    private void addToThread(Map<Integer, List<SmsEntity>> map, SmsEntity entity) {
        List<SmsEntity> list = map.get(entity.thread_id);
        if (list == null) {
            list = new ArrayList<>();
            map.put(entity.thread_id, list);
        }
        list.add(entity);
    }

    /**
     * The name of the contact with this number, "" when there is none or the contacts cannot be
     * read. Each number is looked up once per instance.
     */
    private String getContactName(String number) {
        if (contactNames.containsKey(number)) {
            return contactNames.get(number);
        }
        String name = "";
        Cursor cursor = null;
        try {
            Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
            cursor = resolver.query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                name = cursor.getString(0);
            }
        } catch (Exception e) {
            LogMessagerUtil.logDebug(TAG, "query contact name ex:" + e.getMessage());
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        contactNames.put(number, name);
        return name;
    }

    private static String getString(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 ? null : cursor.getString(index);
    }

    private static long getLong(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 ? 0 : cursor.getLong(index);
    }

    private static int getInt(Cursor cursor, String column) {
        int index = cursor.getColumnIndex(column);
        return index == -1 ? 0 : cursor.getInt(index);
    }
}
