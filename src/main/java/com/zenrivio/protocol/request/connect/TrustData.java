package com.zenrivio.protocol.request.connect;

public class TrustData {
    private String serviceId;
    private String deviceName;

    public String getServiceId() {
        return serviceId;
    }

    public String getDeviceName() {
        return deviceName;
    }
}
