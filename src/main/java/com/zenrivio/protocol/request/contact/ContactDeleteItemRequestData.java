package com.zenrivio.protocol.request.contact;

public class ContactDeleteItemRequestData {
}
