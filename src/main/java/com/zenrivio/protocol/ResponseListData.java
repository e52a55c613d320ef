package com.zenrivio.protocol;

public class ResponseListData {
}
