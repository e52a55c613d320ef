package com.zenrivio.protocol;

public class ResponseResultData {
    private boolean state;
    private String message;

    public void setState(boolean state) {
        this.state = state;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
