/*
 * Answers a device-info request by collecting AndroidDeviceInfo and DeviceStorage values into a
 * DeviceInfoData and serializing it with Gson. On success the JSON goes out through createJson. If
 * any step throws, the partly filled data is dropped and the response instead carries
 * INTERNAL_ERROR with an ErrorMessage holding the exception text and stack trace.
 */
package com.zenrivio.anytrans.model.device;

import com.google.gson.Gson;
import com.zenrivio.anytrans.config.PropConfig;
import com.zenrivio.anytrans.model.common.BaseModel;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.protocol.response.device.DeviceInfoData;
import com.zenrivio.protocol.response.device.StorageData;
import com.zenrivio.protocol.response.error.ErrorMessage;
import com.zenrivio.serverlib.model.CustomHttpCode;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

import java.util.Arrays;
import java.util.List;

public class DeviceModel extends BaseModel {

    private static final String TAG = DeviceModel.class.getName();

    /**
     * The request contents are not read; every call returns the same kind of device snapshot.
     */
    @Override
    public ResponseData request(RequestData request) {
        return getDeviceInfo();
    }

    private ResponseData getDeviceInfo() {

        Gson gson = new Gson();
        ResponseData res = new ResponseData();
        String resText = "";
        ErrorMessage errorMessage = null;
        DeviceInfoData messageData = new DeviceInfoData();
        boolean succ = true;

        // A single exception from any getter below aborts the whole collection, so the client gets
        // either a full snapshot or an error, never partial data.
        try {

            AndroidDeviceInfo andDeviceInfo = new AndroidDeviceInfo();

            messageData.setDeviceName(andDeviceInfo.getDeviceName());
            messageData.setDeviceModel(andDeviceInfo.getDeviceModel());
            messageData.setDeviceBrand(andDeviceInfo.getBrand());
            messageData.setScreenSize(andDeviceInfo.getScreenSize());
            messageData.setAndroidVersion(andDeviceInfo.getAndroidVersion());

            messageData.setSubPlatform(andDeviceInfo.getSubPlatform());
            messageData.setAppStore(getAppLocation());

            List<StorageData> dataList = new DeviceStorage().getInfo();
            messageData.setStorageDataList(dataList);

        } catch (Exception e) {
            succ = false;
            LogMessagerUtil.logERROR(TAG, "get device info ex:" + e.getMessage());
            errorMessage = new ErrorMessage();
            // The error text is the exception message, a newline, then the stack frames as one
            // bracketed list.
            errorMessage.setErrorStr(e.getMessage() + "\n" + Arrays.toString(e.getStackTrace()));
        }

        if (succ) {
            resText = gson.toJson(messageData);
            res.createJson(resText);
        } else {
            res.setHttpCode(CustomHttpCode.INTERNAL_ERROR);
            resText = gson.toJson(errorMessage);
            res.setJsonString(resText);
        }
        return res;
    }

    /**
     * Falls back to an empty string when the "app_store" property cannot be read, so a config
     * problem never fails the device-info response.
     */
    private String getAppLocation() {
        String location = "";
        try {
            PropConfig config = new PropConfig();
            location = config.getPropertiesURL("app_store");
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "get app store source ex:" + e.getMessage());
        }
        return location;
    }
}
