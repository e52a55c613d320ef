package com.zenrivio.protocol.request.file;

public class FileListRequestData {
}
