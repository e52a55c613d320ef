package com.zenrivio.anytrans.servicecenter;

import com.google.gson.Gson;
import com.zenrivio.anytrans.model.common.BuildErrorMessage;
import com.zenrivio.serverlib.model.ResponseData;

/**
 * Replies for requests that failed inside a model.
 */
public class ResponseError {

    /**
     * The file asked for could not be opened or read: 404 with the JSON error message.
     */
    public ResponseData exportFile() {
        ResponseData responseData = new ResponseData();
        BuildErrorMessage.notFound(responseData, new Gson());
        return responseData;
    }
}
