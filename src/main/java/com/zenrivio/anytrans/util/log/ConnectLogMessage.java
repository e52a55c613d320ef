/*
 * Writes fixed info-level marker lines to the Android log under one shared tag, one for WebSocket
 * and one for HTTP listening.
 */
package com.zenrivio.anytrans.util.log;

import android.util.Log;

/**
 * 连接日志捕捉方法<br>
 * 主要用于WebSocket和HTTP连接
 */
public class ConnectLogMessage {
    private String logTAG = "zenriVioADB";

    /**
     * WebSocket监听标识
     */
    public void webSocketListenning() {
        Log.i(logTAG, "zenriVio_webSocket_Listenning");
    }

    /**
     * Http监听标识
     */
    public void httpListenning() {
        Log.i(logTAG, "zenriVio_http_Listenning");

    }
}
