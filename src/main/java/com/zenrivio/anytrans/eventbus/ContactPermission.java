package com.zenrivio.anytrans.eventbus;

/**
 * Tells whether reading the contacts is permitted.
 */
public class ContactPermission {
    private boolean permission;

    public ContactPermission(boolean permission) {
        this.permission = permission;
    }

    public boolean isPermission() {
        return permission;
    }
}
