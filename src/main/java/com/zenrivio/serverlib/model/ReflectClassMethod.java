package com.zenrivio.serverlib.model;

/**
 * One route target: the full name of the model class to create and the method string it is asked
 * to run (copied into the request parameters as "className" and "method").
 */
public class ReflectClassMethod {
    private String className;
    private String method;

    public String getClassName() {
        return className;
    }

    public void setClassName(String className) {
        this.className = className;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }
}
