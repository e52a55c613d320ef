/*
 * Carries one int operation code, zero until set; EventBusSendMsg posts it sticky.
 */
package com.zenrivio.anytrans.eventbus;

/**
 * @description: 收到对方申请
 */
public class ReceiveConnectionRequest {
    private  int opreation;

    public int getOpreation() {
        return opreation;
    }

    public void setOpreation(int opreation) {
        this.opreation = opreation;
    }
}
