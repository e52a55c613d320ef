package com.zenrivio.anytrans.db;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.net.Uri;
import android.provider.Telephony;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.bean.sms.AddrEntity;
import com.zenrivio.anytrans.bean.sms.PartEntity;
import com.zenrivio.anytrans.bean.sms.SmsEntity;
import com.zenrivio.anytrans.bean.sms.ThreadsEntity;
import com.zenrivio.anytrans.cache.dbcache.SmsCacheManager;
import com.zenrivio.anytrans.model.media.CreateAlbum;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.protocol.ResponseListData;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Conversations of the telephony provider: pages of them with their messages, the deletion of a
 * message or a conversation, restoring a conversation, contact photos and MMS attachments. Every
 * change empties SmsCacheManager so the next read sees it. Writes only take effect while this app
 * is the default SMS app.
 */
public class SmsOperDb implements IOperaDb<ThreadsEntity> {
    private static final String TAG = SmsOperDb.class.getName();

    private static final String SMS_URI = "content://sms/";
    private static final String MMS_URI = "content://mms/";
    private static final String CONVERSATIONS_URI = "content://mms-sms/conversations/";
    private static final String MMS_PART_URI = "content://mms/part/";

    private static final int PDU_SEND_REQ = 128;
    private static final int PDU_RETRIEVE_CONF = 132;

    @Override
    public List<ThreadsEntity> queryAll() {
        return new SmsOperDbQurey().getAllThreadSMS();
    }

    /**
     * count conversations from offset start, newest first. sortOrder is not used.
     */
    @Override
    public List<ThreadsEntity> pageQurery(String start, String count, String sortOrder) {
        return new SmsOperDbQurey().queryThreads(Integer.parseInt(start.trim()), Integer.parseInt(count.trim()));
    }

    /**
     * The JSON of a ResponseListData page of conversations: start is start + count when the page
     * is full and -1 when it is the last. newList reads the provider again instead of the cached
     * messages.
     */
    public String pageQurerys(String start, String count, String sortOrder, boolean newList) {
        if (newList) {
            SmsCacheManager.getInstance().clear();
        }
        long startValue = Long.parseLong(start.trim());
        long countValue = Long.parseLong(count.trim());
        List<ThreadsEntity> threads = pageQurery(start, count, sortOrder);
        ResponseListData<ThreadsEntity> responseListData = new ResponseListData<>();
        responseListData.setDataList(threads);
        if (threads.size() == countValue) {
            responseListData.setStart(startValue + countValue);
        } else {
            responseListData.setStart(-1);
        }
        return new Gson().toJson(responseListData);
    }

    @Override
    public ThreadsEntity qurery(String selection, String selectionArgs) {
        return null;
    }

    /**
     * Deletes the conversation with this thread id.
     */
    @Override
    public boolean delete(String threadId) {
        return deleteMessage(threadId, "other");
    }

    /**
     * Deletes all SMS and MMS. True when the provider accepted both deletions.
     */
    @Override
    public boolean erase() {
        ContentResolver resolver = MainApplication.getContext().getContentResolver();
        try {
            resolver.delete(Uri.parse(SMS_URI), null, null);
            resolver.delete(Uri.parse(MMS_URI), null, null);
            return true;
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "erase message ex:" + e.getMessage());
            return false;
        } finally {
            SmsCacheManager.getInstance().clear();
        }
    }

    /**
     * type "SMS" deletes an SMS, "MMS" an MMS, and any other type the conversation with this
     * thread id. True when a row was deleted.
     */
    public boolean deleteMessage(String id, String type) {
        String base;
        if ("SMS".equals(type)) {
            base = SMS_URI;
        } else if ("MMS".equals(type)) {
            base = MMS_URI;
        } else {
            base = CONVERSATIONS_URI;
        }
        try {
            Uri uri = Uri.withAppendedPath(Uri.parse(base), String.valueOf(Long.parseLong(id.trim())));
            return MainApplication.getContext().getContentResolver().delete(uri, null, null) > 0;
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "delete message ex:" + e.getMessage());
            return false;
        } finally {
            SmsCacheManager.getInstance().clear();
        }
    }

    /**
     * The photo of the contact with this id, or null.
     */
    public byte[] getThreadsImage(int contactId) {
        return new ContactOperaDb().readContactImageHead(String.valueOf(contactId));
    }

    /**
     * The data of the MMS part with this id.
     */
    public InputStream getMmsAttachData(String partId) throws Exception {
        Uri uri = Uri.withAppendedPath(Uri.parse(MMS_PART_URI), String.valueOf(Long.parseLong(partId.trim())));
        return MainApplication.getContext().getContentResolver().openInputStream(uri);
    }

    /**
     * Writes the conversation's messages into the conversation of its recipients on this phone,
     * created when there is none. SMS keep their box, read state, status, body and date; MMS are
     * written with their headers, addresses, text parts and the attachment parts whose data was
     * uploaded before into the app's cache folder under the part's content location (cl), which
     * is removed from there. False when a write fails.
     */
    public boolean insert(ThreadsEntity thread) {
        if (thread == null || thread.getMessageList() == null) {
            return false;
        }
        Context context = MainApplication.getContext();
        try {
            Set<String> recipients = new HashSet<>();
            if (thread.getRecipients() != null) {
                for (String recipient : thread.getRecipients()) {
                    if (!TextUtils.isEmpty(recipient)) {
                        recipients.add(recipient);
                    }
                }
            }
            List<SmsEntity> sms = new ArrayList<>();
            boolean written = true;
            for (SmsEntity entity : thread.getMessageList()) {
                if (entity == null) {
                    continue;
                }
                Set<String> addresses = recipients;
                if (addresses.isEmpty() && !TextUtils.isEmpty(entity.address)) {
                    addresses = new HashSet<>();
                    addresses.add(entity.address);
                }
                if (!addresses.isEmpty()) {
                    entity.thread_id = (int) Telephony.Threads.getOrCreateThreadId(context, addresses);
                }
                if (entity.smsType == SmsEntity.MMS) {
                    written &= insertMms(context, entity);
                } else {
                    sms.add(entity);
                }
            }
            new SmsOperDbInsert().smsBulkInsert(context, sms);
            return written;
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "insert message ex:" + e.getMessage());
            return false;
        } finally {
            SmsCacheManager.getInstance().clear();
        }
    }

    private boolean insertMms(Context context, SmsEntity entity) throws IOException {
        ContentResolver resolver = context.getContentResolver();
        ContentValues values = new ContentValues();
        values.put("thread_id", entity.thread_id);
        values.put("date", entity.date / 1000L);
        values.put("read", entity.read);
        values.put("seen", 1);
        values.put("msg_box", entity.type);
        values.put("m_type", entity.type == Telephony.Mms.MESSAGE_BOX_INBOX ? PDU_RETRIEVE_CONF : PDU_SEND_REQ);
        values.put("sub", entity.sub);
        values.put("sub_cs", entity.sub_cs);
        values.put("ct_t", TextUtils.isEmpty(entity.ct_t) ? "application/vnd.wap.multipart.related" : entity.ct_t);
        values.put("m_cls", entity.m_cls);
        values.put("m_size", entity.m_size);
        values.put("pri", entity.pri);
        values.put("tr_id", entity.tr_id);
        values.put("v", entity.v);
        Uri mmsUri = resolver.insert(Uri.parse(MMS_URI), values);
        if (mmsUri == null) {
            return false;
        }
        String mmsId = mmsUri.getLastPathSegment();
        if (entity.partList != null) {
            CreateAlbum album = new CreateAlbum();
            for (PartEntity part : entity.partList) {
                File data = part == null || part.text != null || TextUtils.isEmpty(part.cl) ? null
                        : new File(album.createAnyTransChache(), new File(part.cl).getName());
                if (part == null || (part.text == null && (data == null || !data.isFile()))) {
                    continue;
                }
                ContentValues partValues = new ContentValues();
                partValues.put("mid", mmsId);
                partValues.put("seq", part.seq);
                partValues.put("ct", part.ct);
                partValues.put("name", part.name);
                partValues.put("chset", part.chset);
                partValues.put("cid", part.cid);
                partValues.put("cl", part.cl);
                partValues.put("fn", part.partname);
                partValues.put("text", part.text);
                Uri partUri = resolver.insert(Uri.parse(MMS_URI + mmsId + "/part"), partValues);
                if (data != null && partUri != null) {
                    try (OutputStream out = resolver.openOutputStream(partUri)) {
                        Files.copy(data.toPath(), out);
                    }
                    album.deleteMessageAttachment(data.getName());
                }
            }
        }
        if (entity.addrList != null) {
            for (AddrEntity addr : entity.addrList) {
                if (addr == null || TextUtils.isEmpty(addr.address)) {
                    continue;
                }
                ContentValues addrValues = new ContentValues();
                addrValues.put("msg_id", mmsId);
                addrValues.put("address", addr.address);
                addrValues.put("type", addr.type);
                addrValues.put("charset", addr.charset);
                resolver.insert(Uri.parse(MMS_URI + mmsId + "/addr"), addrValues);
            }
        }
        return true;
    }
}
