package com.zenrivio.anytrans.model.connection;

/**
 * Posted when a trust request from the client serviceId got no answer in time.
 */
public class WaitTrustTimeOut {
    private String serviceId;

    public WaitTrustTimeOut(String serviceId) {
        this.serviceId = serviceId;
    }

    public String getServiceId() {
        return serviceId;
    }
}
