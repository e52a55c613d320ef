package com.zenrivio.protocol.response.device;

public class DeviceInfoData {
}
