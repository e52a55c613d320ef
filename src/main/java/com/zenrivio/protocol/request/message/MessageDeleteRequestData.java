/*
 * A request body with three separate id lists: SMS ids, MMS ids and thread ids. Each list is null
 * until set, and the setters keep the caller's reference as given. Code reading this object must
 * therefore handle any of the lists being absent or empty on its own.
 */
package com.zenrivio.protocol.request.message;

import java.util.List;

public class MessageDeleteRequestData {
    private List<String> sms_ids;
    private List<String> mms_ids;
    private List<String> threads_ids;

    public List<String> getSms_ids() {
        return sms_ids;
    }

    public void setSms_ids(List<String> sms_ids) {
        this.sms_ids = sms_ids;
    }

    public List<String> getMms_ids() {
        return mms_ids;
    }

    public void setMms_ids(List<String> mms_ids) {
        this.mms_ids = mms_ids;
    }

    public List<String> getThreads_ids() {
        return threads_ids;
    }

    public void setThreads_ids(List<String> threads_ids) {
        this.threads_ids = threads_ids;
    }
}
