package com.zenrivio.protocol.response.error;

public class ErrorMessage {
    private int errorCode;
    private String errorStr;

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    public void setErrorStr(String errorStr) {
        this.errorStr = errorStr;
    }
}
