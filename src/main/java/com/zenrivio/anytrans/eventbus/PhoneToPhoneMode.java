/*
 * Carries one exits flag, which the only constructor requires and a setter can change afterwards.
 */
package com.zenrivio.anytrans.eventbus;

public class PhoneToPhoneMode {
    private boolean exits;

    public PhoneToPhoneMode(boolean exits) {
        this.exits = exits;
    }

    public boolean isExits() {
        return exits;
    }

    public void setExits(boolean exits) {
        this.exits = exits;
    }
}
