package com.zenrivio.protocol.request.calllog;

public class CallLogDeleteItemRequestData {
}
