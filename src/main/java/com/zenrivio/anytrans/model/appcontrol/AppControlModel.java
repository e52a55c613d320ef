/*
 * Handles app-control requests by reading the "method" parameter and, for "openappinfo", passing
 * the "packageName" parameter and the application context to SystemUtils.openAppInfo. The boolean
 * outcome becomes JSON with code 1 and "appInfo Opened", or code 0 and "appInfo Open failed".
 */
package com.zenrivio.anytrans.model.appcontrol;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.model.common.BaseModel;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.SystemUtils;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.util.Map;

public class AppControlModel extends BaseModel {
    @Override
    public ResponseData request(RequestData data) {
        // Both entry points share one dispatch, so a caller may use either.
        return branch(data);
    }

    @Override
    public ResponseData branch(RequestData data) {
        Map<String, String> params = data.getParameters();
        String method = params.get("method");
        // A missing "method" parameter makes this String switch throw NullPointerException; any
        // other unmatched value falls through to return null.
        switch (method) {
            case "openappinfo":
                return openAppInfo(data);

        }
        return null;
    }

    private ResponseData openAppInfo(RequestData data) {
        Map<String, String> params = data.getParameters();
        String packageName = params.get("packageName");
        boolean opened = SystemUtils.openAppInfo(MainApplication.getContext(), packageName);
        int code = opened == true ? 1 : 0;
        AppControlBean appControlBean = new AppControlBean();
        appControlBean.setCode(code);
        appControlBean.setMessage(opened == true ? "appInfo Opened" : "appInfo Open failed");
        String json = FastTransJson.toJson(appControlBean);
        return new ResponseData().createJson(json);
    }
}
