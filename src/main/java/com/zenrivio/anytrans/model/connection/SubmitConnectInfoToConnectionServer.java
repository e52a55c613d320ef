package com.zenrivio.anytrans.model.connection;

import com.google.gson.Gson;
import com.zenrivio.anytrans.config.UrlConfig;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.protocol.WifiConnectionData;

/**
 * Hands this phone's connection info, under the token read from a desktop or browser QR code, to
 * the connection server, so the other side learns where to connect.
 */
public class SubmitConnectInfoToConnectionServer {
    private static final String TAG = SubmitConnectInfoToConnectionServer.class.getName();

    public void Submit(String token) {
        WifiConnectionData data = new BuildConnectionData().getServiceConnectionInfo(token);
        String body = new Gson().toJson(data);
        new Thread(() -> {
            HttpRequestData httpRequestData = new HttpRequestData();
            httpRequestData.setUrl(UrlConfig.connectUrl);
            httpRequestData.setBody(body);
            try {
                HttpResponseData res = HttpClient.getInstance().post(httpRequestData);
                LogMessagerUtil.logDebug(TAG, "submit connect info code:" + res.getCode());
            } catch (Exception e) {
                LogMessagerUtil.logERROR(TAG, "submit connect info ex:" + e.getMessage());
            }
        }, "submit_connect_info").start();
    }
}
