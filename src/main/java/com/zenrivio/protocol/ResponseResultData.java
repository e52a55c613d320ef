package com.zenrivio.protocol;

public class ResponseResultData {
}
