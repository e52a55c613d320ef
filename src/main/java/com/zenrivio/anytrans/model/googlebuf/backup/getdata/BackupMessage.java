/*
 * Reads every message thread through SmsOperDbQurey and serializes the threads as IMBSMSChat
 * entries inside an IMBDevice, which it returns as an in-memory stream. In each thread, recipients
 * become ChatPhone entries. Each message becomes a Message whose address rows and parts are nested
 * as Address and Attachment entries. Thread-level fields such as date, name, snippet and message
 * count are set last, on the chat itself. Null string fields are sent as empty strings because
 * protobuf setters reject null.
 */
package com.zenrivio.anytrans.model.googlebuf.backup.getdata;

import com.zenrivio.anytrans.IMBDeviceOuterClass.IMBDevice;
import com.zenrivio.anytrans.IMBDeviceOuterClass.IMBSMSChat;
import com.zenrivio.anytrans.bean.sms.AddrEntity;
import com.zenrivio.anytrans.bean.sms.PartEntity;
import com.zenrivio.anytrans.bean.sms.SmsEntity;
import com.zenrivio.anytrans.bean.sms.ThreadsEntity;
import com.zenrivio.anytrans.db.SmsOperDbQurey;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BackupMessage {

    public InputStream getMessage(){
        SmsOperDbQurey operator = new SmsOperDbQurey();

        // The thread list, each thread's recipients and message list, and each message's address
        // and part lists are all iterated without null checks. The query must therefore supply
        // each of them as a list, which may be empty.
        List<ThreadsEntity> threadsEntities = operator.getAllThreadSMS();
        List<IMBSMSChat> imbsmsChats = new ArrayList<>();

        for (ThreadsEntity threadContent : threadsEntities) {
            List<IMBSMSChat.ChatPhone> chatPhones = new ArrayList<>();
            List<IMBSMSChat.Message> messages = new ArrayList<>();

            // Recipients are plain objects, and the toString text of each becomes the phone name.
            for (Object object: threadContent.getRecipients()) {
                IMBSMSChat.ChatPhone chatPhone = IMBSMSChat.ChatPhone.newBuilder()
                        .setPhoneName(object.toString())
                        .build();
                chatPhones.add(chatPhone);
            }
            for (SmsEntity smsContent : threadContent.getMessageList()) {

                // Address and attachment lists are rebuilt for every message, so entries never
                // carry over from one message to the next.
                List<IMBSMSChat.Message.Address> addresses = new ArrayList<>();
                for (AddrEntity addr : smsContent.getAddrList()) {
                    IMBSMSChat.Message.Address address = IMBSMSChat.Message.Address.newBuilder()
                             .setACharset(addr.charset)
                             .setANumber(addr.address == null ? "" : addr.address)
                             .setAType(addr.type)
                             .build();
                    addresses.add(address);
                }


                List<IMBSMSChat.Message.Attachment> attachments = new ArrayList<>();
                // Each part keeps its seq and id as they are. The string fields cid, cl, ct, name,
                // attachmentUrl, partname and text fall back to empty strings.
                for (PartEntity par : smsContent.getPartList()) {
                    IMBSMSChat.Message.Attachment attachment = IMBSMSChat.Message.Attachment.newBuilder()
                            .setACharset(par.chset)
                            .setACid(par.cid == null ? "" : par.cid)
                            .setACl(par.cl == null ? "" : par.cl)
                            .setACt(par.ct == null ? "" : par.ct)
                            .setAName(par.name == null ? "" : par.name)
                            .setAUrl(par.attachmentUrl == null ? "" : par.attachmentUrl)
                            .setASeq(par.seq)
                            .setAPartId(par.id)
                            .setAPartName(par.partname == null ? "" : par.partname)
                            .setAText(par.text == null ? "" : par.text)
                            .build();
                    attachments.add(attachment);
                }

                // type feeds both MBox and MType, and the body goes into MName. MRead is true only
                // when read equals 1. hasSent needs type 2 with status 0, and hasRead needs type 1
                // with status -1. A message with type 2 and status 32 therefore has neither flag
                // set.
                IMBSMSChat.Message message = IMBSMSChat.Message.newBuilder()
                        .addAllAddress(addresses)
                        .addAllAttachment(attachments)
                        .setMAddress(smsContent.address == null ? "" : smsContent.address)
                        .setMBox(smsContent.type)
                        .setMChatId(smsContent.thread_id)
                        .setMCtt(smsContent.ct_t == null ? "" : smsContent.ct_t)
                        .setMDate(smsContent.date)
                        .setMKindType(smsContent.smsType)
                        .setMTrId(smsContent.tr_id == null ? "" : smsContent.tr_id)
                        .setMId(smsContent._id)
                        .setMMCls(smsContent.m_cls == null ? "" : smsContent.m_cls)
                        .setMName(smsContent.body == null ? "" : smsContent.body)
                        .setMPri(smsContent.pri)
                        .setMRead(smsContent.read == 1)
                        .setMSize(smsContent.m_size)
                        .setMStatus(smsContent.status)
                        .setMSubCs(smsContent.sub_cs)
                        .setMSubName(smsContent.sub == null ? "" : smsContent.sub)
                        .setMType(smsContent.type)
                        .setHasSent(smsContent.type == 2 && smsContent.status ==0)
                        .setHasRead(smsContent.type == 1 && smsContent.status == -1)
                        .setMVersion(smsContent.v)
                        .build();
                messages.add(message);
            }
            // The snippet goes into CLastName. message_count is copied as stored, not counted from
            // the messages list built above.
            IMBSMSChat chat = IMBSMSChat.newBuilder().addAllChatPhone(chatPhones)
                                                     .addAllSmsMessage(messages)
                                                     .setCDate(threadContent.date)
                                                     .setCName(threadContent.threadsname == null ? "" : threadContent.threadsname)
                                                     .setCType(threadContent.type)
                                                     .setCId(threadContent.id)
                                                     .setCLastName(threadContent.snippet==null ? "" : threadContent.snippet)
                                                     .setCMessageCount(threadContent.message_count)
                                                     .build();
            imbsmsChats.add(chat);


        }

        // All chats go into the smsChat field of one IMBDevice and are serialized in a single
        // call.
        IMBDevice device = IMBDevice.newBuilder().addAllSmsChat(imbsmsChats).build();

        return new ByteArrayInputStream(device.toByteArray());
    }
}
