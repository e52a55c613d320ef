/*
 * Abstract base for request handlers, in which every IModel operation except request returns null
 * by default, so a subclass overrides only the operations it serves. branch reads the request's
 * "method" parameter and forwards the request to the matching operation, so a subclass's request
 * can hand off to it.
 */
package com.zenrivio.anytrans.model.common;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

/**
 * 基类
 */
public abstract class BaseModel implements IModel{

    @Override
    public abstract ResponseData request(RequestData data);


    /**
     * 数据分发
     */
    public ResponseData branch(RequestData data) {
        // Keys match exactly and are case-sensitive, so "deleteFolder" must arrive in camel case
        // while "createfolder" is all lower case; a missing method parameter makes the string
        // switch throw NullPointerException.
        String method = data.getParameters().get("method");
        switch (method) {
            case "list":
                return list(data);
            // "load" goes to exportFile and "upload" goes to importFile, so the key names do not
            // follow the method names.
            case "load":
                return exportFile(data);
            case "preview":
                return previewFile(data);
            case "preparepack":
                return preparePack(data);
            case "pack":
                return pack(data);
            case "upload":
                return importFile(data);
            case "play":
                return play(data);
            case "delete":
                return delete(data);
            case "createfolder":
                return createFolder(data);
            case "deleteFolder":
                return deleteFolder(data);
            case "erase":
                return erase(data);
            case "eigenvalue":
                return  eigenvalue(data);
            case "albumList":
                return albumList();
        }
        // Unknown methods end here with a null response, and so does downloadFile, which no key
        // reaches.
        return null;
    }

    @Override
    public ResponseData list(RequestData data) {
        // Each default below returns null; a subclass that serves an operation overrides it.
        return null;
    }

    @Override
    public ResponseData exportFile(RequestData data) {
        return null;
    }

    @Override
    public ResponseData previewFile(RequestData data) {
        return null;
    }

    @Override
    public ResponseData downloadFile(RequestData data, IConsumer<ProgressData> call) {
        return null;
    }

    @Override
    public ResponseData preparePack(RequestData data) {
        return null;
    }

    @Override
    public ResponseData pack(RequestData data) {
        return null;
    }

    @Override
    public ResponseData importFile(RequestData data) {
        return null;
    }

    @Override
    public ResponseData play(RequestData data) {
        return null;
    }

    @Override
    public ResponseData delete(RequestData data) {
        return null;
    }

    @Override
    public ResponseData erase(RequestData data) {
        return null;
    }



    @Override
    public ResponseData createFolder(RequestData data) {
        return null;
    }

    @Override
    public ResponseData deleteFolder(RequestData data) {
        return null;
    }

    @Override
    public ResponseData eigenvalue(RequestData data) {
        return null;
    }

    @Override
    public ResponseData albumList() {
        return null;
    }


}
