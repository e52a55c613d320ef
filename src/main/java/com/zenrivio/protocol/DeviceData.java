package com.zenrivio.protocol;

public class DeviceData {
}
