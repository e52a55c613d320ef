/*
 * Serves logcat requests: request() dispatches on the "method" parameter, and list() turns the
 * LogCatUtils output for the application context into JSON inside a ResponseData.
 */
package com.zenrivio.anytrans.model.logcat;

import com.google.gson.Gson;
import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.model.common.BaseModel;
import com.zenrivio.anytrans.util.LogCatUtils;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

public class LogCatModel extends BaseModel {
    @Override
    public ResponseData request(RequestData requestData) {
        // Only "list" is handled; any other method value falls through to return null.
        String method = requestData.getParameters().get("method");
        switch (method) {
            case "list":
                return list(requestData);
        }

        return null;
    }


    @Override
    public ResponseData list(RequestData requestData) {
        ResponseData data = new ResponseData();

        data.createJson(new Gson().toJson(LogCatUtils.getLogcat(MainApplication.getContext())));

        return data;
    }
}
