/*
 * Handles connection requests between this phone and a remote client. request picks a handler from
 * the "method" parameter. Each handler parses the JSON body, may post an EventBus message and
 * update RemoteServerConfig or ConnectionDeviceManager, and returns a JSON ResponseData. Several
 * replies carry this device's WifiConnectionData, built by BuildConnectionData.
 */
package com.zenrivio.anytrans.model.connection;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.anytrans.config.RemoteServerConfig;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.daemonservice.ConnectionDeviceManager;
import com.zenrivio.anytrans.eventbus.CancelConnection;
import com.zenrivio.anytrans.eventbus.CloseShowQrActivityEventMessage;
import com.zenrivio.anytrans.eventbus.DenyConncetion;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.eventbus.RequestConnection;
import com.zenrivio.anytrans.model.common.BaseModel;
import com.zenrivio.anytrans.model.common.BuildErrorMessage;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.GenerateUniqueId;
import com.zenrivio.protocol.WifiConnectionData;
import com.zenrivio.protocol.request.connect.TrustData;
import com.zenrivio.protocol.response.common.ResultRespData;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;
import com.zenrivio.serverlib.websocket.ConnectionManager;

import java.lang.reflect.Type;
import java.util.Arrays;

import misavik.util.TextUtil;

public class ConnectionModel extends BaseModel {


    private static final String TAG = ConnectionModel.class.getName();

    @Override
    public ResponseData request(RequestData data) {
        // Keys are exact lower-case strings; an unknown method returns null, and a missing one
        // makes the string switch throw NullPointerException.
        String method = data.getParameters().get("method");
        switch (method) {
            case "checkconnect":
                return requestConnect(data);
            case "phoneconnect":
                return phoneConnect(data);
            case "disphoneconnect":
                return disPhoneConnect(data);
            case "trustdevice":
                return trustDevice(data);
            case "adddevice":
                return addDevice(data);
            case "checkonline":
                return checkOnline(data);
            case "adbconnect":
                return adbConnect(data);
            case "findconnect":
                return findConnect();

        }
        return null;
    }


    private ResponseData trustDevice(RequestData data) {
        ResponseData response = new ResponseData();
        TrustData resData = FastTransJson.fromToJson(data.getJson(), TrustData.class);
        TrustDevice trustDevice = RemoteServerConfig.getInstance().getTrustDevice();
        // A new trust request starts only when TrustDevice's requsting check is false for this
        // service ID and no remote connection is up.
        if (!trustDevice.requsting(resData.getServiceId()) && !RemoteServerConfig.getInstance().isConnectState()) {
            // The TrustData event is posted before the request is recorded, and the string
            // returned by go becomes the reply message.
            EventBusSendMsg.post(resData);
            trustDevice.requst(resData.getServiceId());
            String resStr = trustDevice.go(resData.getServiceId());
            ResultRespData respData = new ResultRespData();
            respData.setCode(200);
            respData.setMsg(resStr);
            response.createJson(FastTransJson.toJson(respData));
        } else {
            ResultRespData respData = new ResultRespData();
            respData.setCode(200);
            // Refusals still use code 200; the message is "connected" when a remote connection
            // exists, and otherwise "busy" because a request for this service ID is already
            // running.
            if (RemoteServerConfig.getInstance().isConnectState()) {
                respData.setMsg("connected");
            } else {

                respData.setMsg("busy");
            }
            response.createJson(FastTransJson.toJson(respData));
        }
        return response;
    }

    /**
     * 添加设备操作
     */
    private ResponseData addDevice(RequestData data) {
        ResponseData responseData = new ResponseData();
        WifiConnectionData entity = FastTransJson.fromToJson(data.getJson(), WifiConnectionData.class);
        // Entries without an IP are ignored; valid ones get the current time as updateTime before
        // they are stored and announced.
        if (entity != null && !TextUtil.isEmpty(entity.getIp())) {
            entity.setUpdateTime(System.currentTimeMillis());
            ConnectionDeviceManager.getInstance().addDeviceOrUpdate(entity);
            EventBusSendMsg.post(entity);
        }
        // The reply is "ok" whether or not the device was stored.
        ResultRespData resultRespData = new ResultRespData();
        resultRespData.setCode(200);
        resultRespData.setMsg("ok");
        responseData.createJson(FastTransJson.toJson(resultRespData));
        return responseData;
    }

    /**
     * Liveness probe that ignores the body and always answers code 200 with "ok".
     */
    private ResponseData checkOnline(RequestData data) {
        ResponseData responseData = new ResponseData();
        ResultRespData resultRespData = new ResultRespData();
        resultRespData.setCode(200);
        resultRespData.setMsg("ok");
        responseData.createJson(FastTransJson.toJson(resultRespData));
        return responseData;
    }

    private ResponseData requestConnect(RequestData data) {

        Gson gson = new Gson();


        Type type = new TypeToken<WifiConnectionData>() {
        }.getType();
        WifiConnectionData remoteData = gson.fromJson(data.getJson(), type);
        // A null operation would make the switch throw NullPointerException, so the body must
        // include one.
        String operation = remoteData.getOperation();
        switch (operation) {
            case "denyConnection":
                DenyConncetion denyConnection = new DenyConncetion();
                denyConnection.setOperation(1);
                EventBusSendMsg.post(denyConnection);
                break;
            case "closecheckView":
                CancelConnection cancelConnection = new CancelConnection();
                cancelConnection.setOperation(1);
                EventBusSendMsg.post(cancelConnection);
                break;
            // Every other operation, "popcheckView" included, lands here and posts a
            // RequestConnection only while no remote connection exists.
            default:
                if(!RemoteServerConfig.getInstance().isConnectState()) {
                    RequestConnection requestConnection = new RequestConnection();
                    requestConnection.setWifiConnectionData(remoteData);
                    EventBusSendMsg.post(requestConnection);
                }
                break;
        }

        ResponseData responseData = new ResponseData();

        // "popcheckView" answers with this device's info, using the device ID as token; every
        // other operation echoes the parsed request back.
        if ("popcheckView".equals(operation)) {
            BuildConnectionData buildConnectionData = new BuildConnectionData();
            WifiConnectionData connecttodevice = buildConnectionData.getWithoutService();
            responseData.createJson(new Gson().toJson(connecttodevice));
        } else {
            responseData.createJson(new Gson().toJson(remoteData));
        }

        return responseData;
    }

    private ResponseData phoneConnect(RequestData data) {

        //发送设备信息,对方会收起

        BuildConnectionData buildConnectionData = new BuildConnectionData();

        // A fresh GUID becomes the token for this connection's info, built before the body is
        // parsed.
        WifiConnectionData connectionData = buildConnectionData.getServiceConnectionInfo(GenerateUniqueId.getGuid());
        Gson gson = new Gson();

        Type type = new TypeToken<WifiConnectionData>() {
        }.getType();
        WifiConnectionData wifiConnectionData = gson.fromJson(data.getJson(), type);
        // The QR screen is told to close and the remote data is stored in RemoteServerConfig
        // before the reply is built.
        EventBusSendMsg.post(new CloseShowQrActivityEventMessage());
        RemoteServerConfig.getInstance().setRemoteWifiConnectionData(wifiConnectionData);
        ResponseData responseData = new ResponseData();

        responseData.createJson(gson.toJson(connectionData));

        return responseData;
    }


    /**
     * 客户端断开连接
     */
    private ResponseData disPhoneConnect(RequestData data) {
        Gson gson = new Gson();
        Type type = new TypeToken<WifiConnectionData>() {
        }.getType();
        WifiConnectionData wifiConnectionData = gson.fromJson(data.getJson(), type);

        // Drops the HTTP-side connection, then answers with only this device's service ID.
        ConnectionManager.getInstance().httpDisConnect();
        WifiConnectionData connectionData = new WifiConnectionData();
        connectionData.setServiceId(ServerConfig.getInstance().getServiceId());

        ResponseData responseData = new ResponseData();

        responseData.createJson(gson.toJson(connectionData));

        return responseData;
    }

    /**
     * The phone's connection info, as the radar answers "finddevice".
     */
    private ResponseData findConnect() {
        ResponseData responseData = new ResponseData();
        responseData.createJson(new Gson().toJson(new BuildConnectionData().getWithoutService()));
        return responseData;
    }

    /**
     * 并控模式下获取链接信息
     */
    private ResponseData adbConnect(RequestData data) {
        BuildConnectionData buildConnectionData = new BuildConnectionData();
        WifiConnectionData connectionData = null;
        String errorMessage = null;
        try {
            // getAdbServiceConnectionInfo may throw; the exception becomes a 500 reply instead of
            // escaping.
            connectionData = buildConnectionData.getAdbServiceConnectionInfo(GenerateUniqueId.getGuid());
        } catch (Exception e) {
            // Example: even a null message yields the non-empty text
            // "null------:-----------[...]", so after any exception the error path below is taken.
            errorMessage = e.getMessage() + "------:-----------" + Arrays.toString(e.getStackTrace());
        }
        Gson gson = new Gson();
        ResponseData responseData = new ResponseData();
        // An empty errorMessage means the info was built without an exception.
        if (!TextUtils.isEmpty(errorMessage)) {
            BuildErrorMessage.exceptionError(responseData, gson, errorMessage);
        } else {
            responseData.createJson(gson.toJson(connectionData));
        }
        return responseData;
    }
}
