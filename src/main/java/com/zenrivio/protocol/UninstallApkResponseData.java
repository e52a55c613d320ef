package com.zenrivio.protocol;

public class UninstallApkResponseData {
    private String result;

    public void setResult(String result) {
        this.result = result;
    }
}
