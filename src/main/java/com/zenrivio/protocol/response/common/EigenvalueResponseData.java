package com.zenrivio.protocol.response.common;

public class EigenvalueResponseData {
    private String eigenvalue;
    private long size;

    public void setEigenvalue(String eigenvalue) {
        this.eigenvalue = eigenvalue;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
