/*
 * Carries one reply: its kind from typeEnum, a JSON string or an input stream, a MIME type, a
 * status code, optional extra headers and an optional progress callback with its data. A new
 * object starts at CustomHttpCode.OK, and createJson fills the JSON fields in one chained call.
 */
package com.zenrivio.serverlib.model;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;

import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;

public class ResponseData {
    private IConsumer<ProgressData> rspProgress;
    private ProgressData progressData;
    private String jsonString;
    private String mimeType;
    private typeEnum type;
    private InputStream inputStream;
    private CustomHttpCode httpCode;
    /**
     * Stays null until the first addHeader call, so getSpecificHeader returns null when no header
     * was added.
     */
    private Map<String,String> specificHeader;
    public Map<String, String> getSpecificHeader() {
        return specificHeader;
    }
    public ProgressData getProgressData() {
        return progressData;
    }

    /**
     * The first value for a key wins: addHeader("X","1") then addHeader("X","2") leaves 1.
     */
    public void addHeader(String key,String value){
        if(specificHeader==null){
            specificHeader=new HashMap<>();
        }
        if(!specificHeader.containsKey(key)){
            specificHeader.put(key,value);
        }
    }

    public ResponseData() {
        this.httpCode=CustomHttpCode.OK;
    }
    public String getJsonString() {
        return jsonString;
    }
    public void setJsonString(String jsonString) {
        this.jsonString = jsonString;
    }
    public String getMimeType() {
        return mimeType;
    }
    public void setMimeType(String mimeType) {
        this.mimeType = mimeType;
    }
    public typeEnum getType() {
        return type;
    }
    public void setType(typeEnum type) {
        this.type = type;
    }
    public InputStream getInputStream() {
        return inputStream;
    }
    public void setInputStream(InputStream inputStream) {
        this.inputStream = inputStream;
    }
    public CustomHttpCode getHttpCode() {
        return httpCode;
    }
    public void setHttpCode(CustomHttpCode httpCode) {
        this.httpCode = httpCode;
    }
    public IConsumer<ProgressData> getRspProgress() {
        return rspProgress;
    }
    /**
     * Sets the callback and its data together, so getProgressData always belongs to the callback
     * last set.
     */
    public void setRspProgress(IConsumer<ProgressData> rspProgress,ProgressData progressData) {
        this.progressData=progressData;
        this.rspProgress = rspProgress;
    }
    /**
     * Leaves the status code and any stream untouched; Mimetype supplies
     * application/json;charset=UTF-8.
     */
    public ResponseData createJson(String json){
        setType(com.zenrivio.serverlib.model.typeEnum.JSONSTRING);
        setJsonString(json);
        setMimeType(Mimetype.getInstance().GetMimeType("json"));
        return this;
    }
}
