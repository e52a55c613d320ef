package com.zenrivio.serverlib.model;

import com.zenrivio.protocol.ProgressData;

import java.io.InputStream;
import java.util.Map;

/**
 * What ParseRequest hands to a model: the query and form parameters (with "className", "method"
 * and, for an upload, "target"), the request headers (names in lower case), the JSON body, the
 * stream and path of the uploaded file, the progress of the upload, a status set while parsing
 * (FORBIDDEN when the user cancelled the upload) and whether it is a cross-domain OPTIONS request.
 */
public class RequestData {
    private Map<String, String> parameters;
    private Map<String, String> headers;
    private String json;
    private InputStream inputStream;
    private String cacheSrc;
    private ProgressData progressData;
    private CustomHttpCode httpCode;
    private boolean cross_domin;

    public Map<String, String> getParameters() {
        return parameters;
    }

    public void setParameters(Map<String, String> parameters) {
        this.parameters = parameters;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public String getJson() {
        return json;
    }

    public void setJson(String json) {
        this.json = json;
    }

    public InputStream getInputStream() {
        return inputStream;
    }

    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }

    public String getCacheSrc() {
        return cacheSrc;
    }

    public void setCacheSrc(String cacheSrc) {
        this.cacheSrc = cacheSrc;
    }

    public ProgressData getProgressData() {
        return progressData;
    }

    public void setProgressData(ProgressData progressData) {
        this.progressData = progressData;
    }

    public CustomHttpCode getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(CustomHttpCode httpCode) {
        this.httpCode = httpCode;
    }

    public boolean getCross_domin() {
        return cross_domin;
    }

    public void setCross_domin(boolean cross_domin) {
        this.cross_domin = cross_domin;
    }
}
