package com.zenrivio.protocol.request.contact;

import java.util.List;

public class ExportContactVCFReqData {
    private List<ContactId> contactIds;

    public List<ContactId> getContactIds() {
        return contactIds;
    }
}
