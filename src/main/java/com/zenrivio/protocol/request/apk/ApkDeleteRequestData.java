package com.zenrivio.protocol.request.apk;

public class ApkDeleteRequestData {
}
