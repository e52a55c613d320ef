package com.zenrivio.protocol.request.common;

public class EigenvalueRequestData {
}
