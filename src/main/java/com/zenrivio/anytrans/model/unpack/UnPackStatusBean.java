package com.zenrivio.anytrans.model.unpack;

/**
 * Reply of an unpack request or status query: an HTTP-like status code and its message.
 */
public class UnPackStatusBean {
    private int status;
    private String message;

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
