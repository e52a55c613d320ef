/*
 * A request body listing the contacts to delete. The field has package access, so code in this
 * package can reach it without the accessors. The list is null until set.
 */
package com.zenrivio.protocol.request.contact;

import java.util.List;

public class ContactDeleteRequestData {
    List<ContactDeleteItemRequestData> delContact;

    public List<ContactDeleteItemRequestData> getDelContact() {
        return delContact;
    }

    public void setDelContact(List<ContactDeleteItemRequestData> delContact) {
        this.delContact = delContact;
    }
}
