package com.zenrivio.clientlib.model;

import java.util.Map;

/**
 * One outgoing HTTP request for HttpClient and the downloaders: the url, the headers, a text body
 * (JSON, a form string, or the path of the file to upload), a byte body, the form fields or
 * download options, the bearer token, the method for postBytes and the id under which the call is
 * registered for cancelling. Chunked uploads also carry the chunk size and the whole file size.
 */
public class HttpRequestData {
    private String id;
    private String url;
    private String method;
    private String token;
    private Map<String, String> headers;
    private String body;
    private byte[] bytesBody;
    private Map<String, String> paramsBody;
    private int chunkSize;
    private long fileSize;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public void setHeaders(Map<String, String> headers) {
        this.headers = headers;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public byte[] getBytesBody() {
        return bytesBody;
    }

    public void setBytesBody(byte[] bytesBody) {
        this.bytesBody = bytesBody;
    }

    public Map<String, String> getParamsBody() {
        return paramsBody;
    }

    public void setParamsBody(Map<String, String> paramsBody) {
        this.paramsBody = paramsBody;
    }

    public int getChunkSize() {
        return chunkSize;
    }

    public void setChunkSize(int chunkSize) {
        this.chunkSize = chunkSize;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }
}
