/*
 * Sends connect and disconnect requests to a phone over HTTP, each as a POST whose JSON body is a
 * WifiConnectionData serialized with Gson. Both methods report the outcome as a boolean and log
 * failures instead of throwing. True only means the POST raised no exception, since neither method
 * inspects what the phone answers. Disconnecting relies on a host already stored in
 * RemoteServerConfig and on the service id held by ServerConfig.
 */
package com.zenrivio.anytrans.cmodel.connection;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.zenrivio.anytrans.config.RemoteServerConfig;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.util.UrlUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.protocol.WifiConnectionData;

import java.io.IOException;

public class CPhoneConnect {

    private static final String TAG = CPhoneConnect.class.getName();

    /**
     * 连接手机
     */
    public boolean connect(String host, WifiConnectionData data) {
        boolean connected = false;
        HttpRequestData requestData = new HttpRequestData();
        final Gson gson = new Gson();
        // The host argument is used as the full request URL as given, whereas disConnnect builds
        // its URL from the stored host plus a path.
        requestData.setUrl(host);
        String json = gson.toJson(data);
        requestData.setBody(json);
        try {
            HttpClient.getInstance().post(requestData);
            connected = true;
        } catch (IOException e) {
            connected = false;
            LogMessagerUtil.logERROR(TAG, "connect to phone ex:" + e.getMessage());
        }
        return connected;
    }

    public boolean disConnnect() {
        boolean success = false;
        final String host = RemoteServerConfig.getInstance().getHost();
        // With no stored host there is nowhere to send the request, so this returns false without
        // touching the network.
        if (TextUtils.isEmpty(host)) {
            return false;
        }
        final String url = UrlUtil.getAddress(host, "/disphoneconnect", false);
        final HttpRequestData requestData = new HttpRequestData();
        requestData.setUrl(url);
        final Gson gson = new Gson();
        final WifiConnectionData connectionData = new WifiConnectionData();
        // Only the service id is set, so every other field of the body keeps its default value.
        connectionData.setServiceId(ServerConfig.getInstance().getServiceId());
        requestData.setBody(gson.toJson(connectionData));
        try {
            HttpClient.getInstance().post(requestData).getBody();
            success = true;
        } catch (IOException e) {
            success = false;
            LogMessagerUtil.logERROR(TAG, "disconnect phone ioex:" + e.getMessage());
        } catch (Exception e) {
            success = false;
            LogMessagerUtil.logERROR(TAG, "disconnect phone other ex:" + e.getMessage());
        }
        return success;
    }
}
