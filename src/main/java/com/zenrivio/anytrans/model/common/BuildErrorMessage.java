/*
 * Fills a caller's ResponseData with a JSON error. Each helper sets the HTTP status, builds an
 * ErrorMessage with a numeric code and a text, and serializes it with the caller's Gson into the
 * response body. The caller creates the response and returns it afterwards; the helpers only
 * change it.
 */
package com.zenrivio.anytrans.model.common;

import com.google.gson.Gson;
import com.zenrivio.protocol.response.error.ErrorMessage;
import com.zenrivio.serverlib.model.CustomHttpCode;
import com.zenrivio.serverlib.model.ResponseData;

public class BuildErrorMessage {

    /**
     * 无权操作
     */
    static public void permission(ResponseData response, Gson gson) {
        response.setHttpCode(CustomHttpCode.UNAUTHORIZED);
        ErrorMessage errorMessage = new ErrorMessage();
        // The body code repeats the status as a number, 401 for UNAUTHORIZED.
        errorMessage.setErrorCode(401);
        errorMessage.setErrorStr("no permission");
        response.createJson(gson.toJson(errorMessage));
    }

    /**
     * 找不到
     */
    static public void notFound(ResponseData response, Gson gson) {
        response.setHttpCode(CustomHttpCode.NOT_FOUND);
        ErrorMessage errorMessage = new ErrorMessage();
        errorMessage.setErrorCode(404);
        errorMessage.setErrorStr("not found");
        response.createJson(gson.toJson(errorMessage));
    }

    /**
     * 其他错误
     */
    static public void other(ResponseData response, Gson gson) {
        response.setHttpCode(CustomHttpCode.INTERNAL_ERROR);
        ErrorMessage errorMessage = new ErrorMessage();
        errorMessage.setErrorCode(500);
        errorMessage.setErrorStr("unknow error");
        response.createJson(gson.toJson(errorMessage));
    }

    /**
     * 参数错误
     */
    static public void parameters(ResponseData response, Gson gson) {
        response.setHttpCode(CustomHttpCode.BAD_REQUEST);
        ErrorMessage errorMessage = new ErrorMessage();
        errorMessage.setErrorCode(400);
        errorMessage.setErrorStr("parameters error");
        response.createJson(gson.toJson(errorMessage));
    }

    /**
     * 参数错误
     */
    static public void parameters(ResponseData response, Gson gson,String errorStr) {
        // Works like the fixed-text overload but carries the caller's errorStr, so the reply can
        // name the specific parameter problem.
        response.setHttpCode(CustomHttpCode.BAD_REQUEST);
        ErrorMessage errorMessage = new ErrorMessage();
        errorMessage.setErrorCode(400);
        errorMessage.setErrorStr(errorStr);
        response.createJson(gson.toJson(errorMessage));
    }

    /**
     * 内部错误
     */
    static public void internalError(ResponseData response, Gson gson) {
        // The status is INTERNAL_ERROR, while the body carries code 400 and the text "parameters
        // error", the same body that parameters writes.
        response.setHttpCode(CustomHttpCode.INTERNAL_ERROR);
        ErrorMessage errorMessage = new ErrorMessage();
        errorMessage.setErrorCode(400);
        errorMessage.setErrorStr("parameters error");
        response.createJson(gson.toJson(errorMessage));
    }

    /**
     * Reports a 409 CONFLICT status with the fixed text "conflict".
     */
    static public void conflictError(ResponseData response,Gson gson){
        response.setHttpCode(CustomHttpCode.CONFLICT);
        ErrorMessage errorMessage = new ErrorMessage();
        errorMessage.setErrorCode(409);
        errorMessage.setErrorStr("conflict");
        response.createJson(gson.toJson(errorMessage));
    }

    /**
     * 内部错误
     */
    static public void exceptionError(ResponseData response, Gson gson,String errorStr) {
        // Used for caught exceptions: both the status and the body code are 500, and errorStr is
        // the text, which ConnectionModel.adbConnect fills with the exception message and stack
        // trace.
        response.setHttpCode(CustomHttpCode.INTERNAL_ERROR);
        ErrorMessage errorMessage = new ErrorMessage();
        errorMessage.setErrorCode(500);
        errorMessage.setErrorStr(errorStr);
        response.createJson(gson.toJson(errorMessage));
    }
}
