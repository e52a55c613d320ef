package com.zenrivio.protocol;

public class FileMetaData {
}
