package com.zenrivio.protocol.request.connect;

public class TrustData {
}
