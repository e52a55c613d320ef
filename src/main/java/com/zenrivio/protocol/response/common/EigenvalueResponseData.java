package com.zenrivio.protocol.response.common;

public class EigenvalueResponseData {
}
