package com.zenrivio.protocol.response.permission;

public class CheckPermissionResponseData {
    private boolean available;

    public void setAvailable(boolean available) {
        this.available = available;
    }
}
