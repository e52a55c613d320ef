package com.zenrivio.anytrans.bean.sms;

import java.util.List;

/**
 * One conversation: its thread id, the time of its last message in milliseconds, the snippet of
 * that message, its type (0 one recipient, 1 a group), how many messages it holds, the numbers of
 * its recipients and their names (threadsname), and its messages.
 */
public class ThreadsEntity {
    public int id;
    public long date;
    public String snippet;
    public int type;
    public int message_count;
    public String threadsname;
    public List<String> recipients;
    public List<SmsEntity> messageList;

    public void setId(int id) {
        this.id = id;
    }

    public void setDate(long date) {
        this.date = date;
    }

    public void setSnippet(String snippet) {
        this.snippet = snippet;
    }

    public List<String> getRecipients() {
        return recipients;
    }

    public void setRecipients(List<String> recipients) {
        this.recipients = recipients;
    }

    public List<SmsEntity> getMessageList() {
        return messageList;
    }

    public void setMessageList(List<SmsEntity> messageList) {
        this.messageList = messageList;
    }
}
