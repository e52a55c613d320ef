package com.zenrivio.protocol;

public class AppMetaData {
}
