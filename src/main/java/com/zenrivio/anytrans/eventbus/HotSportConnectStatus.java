/*
 * Carries a single TaskEnum status value, null until setStatus is called; EventBusSendMsg posts it
 * plainly.
 */
package com.zenrivio.anytrans.eventbus;

import com.zenrivio.protocol.taskenum.TaskEnum;

public class HotSportConnectStatus {
    private TaskEnum status;

    public TaskEnum getStatus() {
        return status;
    }

    public void setStatus(TaskEnum status) {
        this.status = status;
    }
}
