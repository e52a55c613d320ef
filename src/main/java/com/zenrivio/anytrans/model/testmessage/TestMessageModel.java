/*
 * Answers the "list" method with the JSON text produced by MessageQueryDb.getMessage, passed
 * through unchanged. Every other IModel operation returns null.
 */
package com.zenrivio.anytrans.model.testmessage;

import com.zenrivio.anytrans.model.common.IModel;
import com.zenrivio.anytrans.testmessage.MessageQueryDb;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.protocol.ProgressData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

public class TestMessageModel implements IModel {
    @Override
    public ResponseData request(RequestData requestData) {
        // Any method other than "list" matches no case, so the response stays null.
        String method = requestData.getParameters().get("method");
        ResponseData response = null;
        switch (method) {
            case "list":
                response = list(requestData);
                break;
        }
        return response;
    }

    @Override
    public ResponseData list(RequestData requestData) {
        // No request parameters are read; each call builds a new MessageQueryDb and returns its
        // whole output.
        ResponseData responseData = new ResponseData();
        MessageQueryDb queryDb = new MessageQueryDb();
        // getMessage's string becomes the response body as is, so it must already be valid JSON
        // for clients.
        responseData.createJson(queryDb.getMessage());
        return responseData;
    }

    /**
     * The operations from here to the end return null; request with "list" is the only way this
     * model returns data.
     */
    @Override
    public ResponseData previewFile(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData downloadFile(RequestData requestData, IConsumer<ProgressData> observer) {
        return null;
    }

    @Override
    public ResponseData albumList() {
        return null;
    }

    @Override
    public ResponseData createFolder(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData delete(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData pack(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData exportFile(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData deleteFolder(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData importFile(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData play(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData erase(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData eigenvalue(RequestData requestData) {
        return null;
    }

    @Override
    public ResponseData preparePack(RequestData requestData) {
        return null;
    }
}
