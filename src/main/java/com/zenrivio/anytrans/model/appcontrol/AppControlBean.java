package com.zenrivio.anytrans.model.appcontrol;

/**
 * Reply of an app-control request: code 1 for success, 0 for failure, and a message.
 */
public class AppControlBean {
    private int code;
    private String message;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
