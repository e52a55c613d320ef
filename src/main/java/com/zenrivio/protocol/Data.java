package com.zenrivio.protocol;

public class Data {
}
