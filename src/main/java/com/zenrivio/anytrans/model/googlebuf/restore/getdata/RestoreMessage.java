/*
 * Restores SMS conversations from the IMBDevice message through SmsOperDb. insertData turns each
 * chat into a ThreadsEntity holding its date, id, snippet, recipient names and a list of SmsEntity
 * messages. Each message carries its attachments as PartEntity items and its addresses as
 * AddrEntity items. Each finished thread then goes to a fresh SmsOperDb for insertion.
 */
package com.zenrivio.anytrans.model.googlebuf.restore.getdata;

import com.zenrivio.anytrans.IMBDeviceOuterClass;
import com.zenrivio.anytrans.bean.sms.AddrEntity;
import com.zenrivio.anytrans.bean.sms.PartEntity;
import com.zenrivio.anytrans.bean.sms.SmsEntity;
import com.zenrivio.anytrans.bean.sms.ThreadsEntity;
import com.zenrivio.anytrans.db.SmsOperDb;

import java.util.ArrayList;
import java.util.List;

public class RestoreMessage extends IRestore {

    @Override
    protected boolean insertData(IMBDeviceOuterClass.IMBDevice imbDevice) {
        List<IMBDeviceOuterClass.IMBSMSChat> smsChatList = imbDevice.getSmsChatList();
        ThreadsEntity threads = null;
        for (IMBDeviceOuterClass.IMBSMSChat smsChat : smsChatList) {
            threads = new ThreadsEntity();
            threads.setDate(smsChat.getCDate());
            threads.setId(smsChat.getCId());
            List<IMBDeviceOuterClass.IMBSMSChat.ChatPhone> chatPhoneList = smsChat.getChatPhoneList();
            // The snippet comes from the chat's cLastName field, and recipients are the phone
            // names of the chat's participants in their given order.
            threads.setSnippet(smsChat.getCLastName());
            List<String> list = new ArrayList<>();
            for (IMBDeviceOuterClass.IMBSMSChat.ChatPhone chatPhone : chatPhoneList) {
                list.add(chatPhone.getPhoneName());
            }
            threads.setRecipients(list);
            List<SmsEntity> entities = new ArrayList<>();
            List<IMBDeviceOuterClass.IMBSMSChat.Message> smsMessageList = smsChat.getSmsMessageList();
            for (IMBDeviceOuterClass.IMBSMSChat.Message smsMessage : smsMessageList) {
                com.zenrivio.anytrans.bean.sms.SmsEntity entity = new com.zenrivio.anytrans.bean.sms.SmsEntity();
                entity._id = smsMessage.getMId();
                entity.body = smsMessage.getMName();
                // thread_id comes from the message's own chat id field, not from the enclosing
                // chat's id set above.
                entity.thread_id = smsMessage.getMChatId();
                entity.date = smsMessage.getMDate();
                // The boolean read flag is stored as 1 or 0.
                entity.read = smsMessage.getMRead() ? 1 : 0;
                entity.smsType = smsMessage.getMKindType();
                entity.type = smsMessage.getMType();
                entity.address = smsMessage.getMAddress();
                // Both lists start empty, so a message with no attachments or addresses still has
                // non-null lists.
                entity.addrList = new ArrayList<>();
                entity.partList = new ArrayList<>();
                List<IMBDeviceOuterClass.IMBSMSChat.Message.Attachment> attachmentList = smsMessage.getAttachmentList();
                for (IMBDeviceOuterClass.IMBSMSChat.Message.Attachment attachment : attachmentList) {
                    PartEntity partEntity = new PartEntity();
                    partEntity.ct = attachment.getACt();
                    partEntity.cid = attachment.getACid();
                    partEntity.cl = attachment.getACl();
                    partEntity.chset = attachment.getACharset();
                    partEntity.id = attachment.getAPartId();
                    partEntity.text = attachment.getAText();
                    entity.partList.add(partEntity);
                }
                List<IMBDeviceOuterClass.IMBSMSChat.Message.Address> addressList = smsMessage.getAddressList();
                for (IMBDeviceOuterClass.IMBSMSChat.Message.Address address : addressList) {
                    AddrEntity addrEntity = new AddrEntity();
                    addrEntity.address = address.getANumber();
                    addrEntity.charset = address.getACharset();
                    addrEntity.type = address.getAType();
                    entity.addrList.add(addrEntity);
                }
                entities.add(entity);
            }
            threads.setMessageList(entities);
            // Threads are inserted one by one as soon as each is built, so a list of three chats
            // gives three separate insert calls.
            SmsOperDb smsOperDb = new SmsOperDb();
            smsOperDb.insert(threads);
        }
        // Returns true once every chat has been handed to insert, including when the device has no
        // chats.
        return true;
    }
}
