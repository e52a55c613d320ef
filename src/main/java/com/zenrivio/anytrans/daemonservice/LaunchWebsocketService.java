/*
 * Starts the websocket server on the port from ServerConfig, logging a listening message when it
 * comes up. When the start fails it waits one second and tries again. launch resets the retry
 * counter, so each call makes at most two start attempts: the first try and one retry.
 */
package com.zenrivio.anytrans.daemonservice;

import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.util.log.ConnectLogMessage;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.serverlib.websocket.StartWebsocketService;

/**
 * 开启websocket服务
 */
public class LaunchWebsocketService {
    /**
     * Number of retries since the last launch; retryLaunch stops once this reaches 2.
     */
    private int retryCount;
    private StartWebsocketService startWebsocketService;
    private static final String TAG = LaunchHttpService.class.getName();

    LaunchWebsocketService() {
        startWebsocketService=new StartWebsocketService();
    }


    public void launch() {
        retryCount=0;
        internalLaunch();
    }

    private void internalLaunch() {
        // Integer.valueOf throws NumberFormatException if the configured port is not a decimal
        // number.
        int socketPort = Integer.valueOf(ServerConfig.getInstance().getSocketPort());
        // The request handler returns null for every incoming message; the second callback gets a
        // Boolean saying whether the server started.
        startWebsocketService.Start(socketPort, requestData -> null, aBoolean -> {
            if(aBoolean){
                new ConnectLogMessage().webSocketListenning();
            }else{
                LogMessagerUtil.logERROR(TAG, "start websocket failed");
                try {
                    Thread.sleep(1000);
                } catch (Exception e) {
                }
                retryLaunch();
            }
        });
    }

    /**
     * Trace: the first failure raises the count to 1 and runs internalLaunch again; a second
     * failure raises it to 2 and gives up silently.
     */
    private void retryLaunch() {
        retryCount++;
        if(retryCount<2){
            internalLaunch();
        }
    }
}
