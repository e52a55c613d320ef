package com.zenrivio.clientlib.model;

import java.util.Map;

/**
 * The answer to one HttpRequestData: the status code, the body read as text and, for the calls
 * that copy them, the response headers (one value per name).
 */
public class HttpResponseData {
    private int code;
    private String body;
    private Map<String, String> respHeaders;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public Map<String, String> getRespHeaders() {
        return respHeaders;
    }

    public void setRespHeaders(Map<String, String> respHeaders) {
        this.respHeaders = respHeaders;
    }
}
