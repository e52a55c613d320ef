package com.zenrivio.anytrans.bean.sms;

import java.util.List;

/**
 * One message of a conversation, SMS or MMS. smsType tells them apart (SMS 0, MMS 1); type is the
 * box the message is in (1 inbox, 2 sent, 3 draft, 4 outbox, 5 failed, 6 queued) and status its
 * delivery status. date is in milliseconds. The other fields are the MMS header values (subject
 * sub with its charset sub_cs, content type ct_t, class m_cls, size m_size, priority pri,
 * transaction id tr_id, version v); addrList and partList hold an MMS's addresses and parts and
 * are empty for an SMS.
 */
public class SmsEntity {
    public static final int SMS = 0;
    public static final int MMS = 1;

    public int _id;
    public int thread_id;
    public String address;
    public String body;
    public long date;
    public int read;
    public int status;
    public int type;
    public int smsType;
    public String sub;
    public int sub_cs;
    public String ct_t;
    public String m_cls;
    public long m_size;
    public int pri;
    public String tr_id;
    public int v;
    public List<AddrEntity> addrList;
    public List<PartEntity> partList;

    public List<AddrEntity> getAddrList() {
        return addrList;
    }

    public List<PartEntity> getPartList() {
        return partList;
    }
}
