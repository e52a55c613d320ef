package com.zenrivio.anytrans.servicecenter;

import com.google.gson.Gson;
import com.zenrivio.anytrans.model.common.BuildErrorMessage;
import com.zenrivio.anytrans.model.common.Factory;
import com.zenrivio.anytrans.model.common.IModel;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.util.Map;

/**
 * Hands each parsed request of the HTTP server to its model. ParseRequest has put the model's
 * class name ("className") and the method string ("method") into the parameters; the model is
 * created by name and picks its method from the parameters itself.
 */
public class ServerCenterManager {

    /**
     * Returns null when the request could not be parsed, which the server answers with 500. A
     * request that names no model, or a model that cannot be created, gets 404.
     */
    public ResponseData handler(RequestData data) {
        if (data == null || data.getParameters() == null) {
            return null;
        }
        Map<String, String> parameters = data.getParameters();
        String className = parameters.get("className");
        IModel model = null;
        if (className != null && !className.isEmpty()) {
            model = Factory.create(className);
        }
        if (model == null) {
            ResponseData responseData = new ResponseData();
            BuildErrorMessage.notFound(responseData, new Gson());
            return responseData;
        }
        return model.request(data);
    }
}
