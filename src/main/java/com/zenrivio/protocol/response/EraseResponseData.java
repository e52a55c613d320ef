package com.zenrivio.protocol.response;

public class EraseResponseData {
}
