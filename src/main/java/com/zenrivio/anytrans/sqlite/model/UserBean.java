package com.zenrivio.anytrans.sqlite.model;

/**
 * The stored user of this device: the service id it is known by.
 */
public class UserBean {
    private String serviceId;

    public String getServiceId() {
        return serviceId;
    }

    public void setServiceId(String serviceId) {
        this.serviceId = serviceId;
    }
}
