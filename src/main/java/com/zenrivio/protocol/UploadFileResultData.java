package com.zenrivio.protocol;

public class UploadFileResultData {
}
