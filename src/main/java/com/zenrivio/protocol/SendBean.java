package com.zenrivio.protocol;

public class SendBean {
}
