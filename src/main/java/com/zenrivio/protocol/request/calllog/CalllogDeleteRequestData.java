/*
 * A request body listing the call log entries to delete as CallLogDeleteItemRequestData items. The
 * setter and getter share the caller's list reference, and the list is null until it is set.
 */
package com.zenrivio.protocol.request.calllog;

import java.util.List;

public class CalllogDeleteRequestData {
    private List<CallLogDeleteItemRequestData> delCalllog;

    public List<CallLogDeleteItemRequestData> getDelCalllog() {
        return delCalllog;
    }

    public void setDelCalllog(List<CallLogDeleteItemRequestData> delCalllog) {
        this.delCalllog = delCalllog;
    }
}
