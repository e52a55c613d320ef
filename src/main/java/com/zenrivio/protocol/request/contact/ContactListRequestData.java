package com.zenrivio.protocol.request.contact;

public class ContactListRequestData {
}
