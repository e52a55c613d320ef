package com.zenrivio.protocol.request.message;

public class MessageListRequestData {
}
