/*
 * Carries a service state string given to the constructor. There is no no-argument constructor,
 * and the setter can replace the value later.
 */
package com.zenrivio.anytrans.eventbus;

/**
 * @description: 服务状态改变
 */
public class ScreenStatusEventMessage {

    private String serviceState;

    public ScreenStatusEventMessage(String serviceState) {
        this.serviceState = serviceState;
    }


    public String getServiceState() {
        return serviceState;
    }

    public void setServiceState(String serviceState) {
        this.serviceState = serviceState;
    }

}
