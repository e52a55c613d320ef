/*
 * Starts the websocket server on a named background thread and reports through a callback whether
 * it came up.
 */
package com.zenrivio.serverlib.websocket;

import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.lambdainterfacelib.IFunction;
import com.zenrivio.serverlib.model.RequestData;
import com.zenrivio.serverlib.model.ResponseData;

public class StartWebsocketService {
    private WebSocketServer webSocketServer;

    /**
     * Every message goes to ConnectionManager.handle. consumerResult runs on the background thread
     * and gets false if construction or start throws, for example when the port cannot be bound.
     */
    public void Start(int port, IFunction<RequestData, ResponseData> function, IConsumer<Boolean> consumerResult){
        Thread thread=new Thread(()->{
          try{
              webSocketServer=new WebSocketServer(port,message -> {
                  return ConnectionManager.getInstance().handle(message);
              });
              webSocketServer.start();
              // Registered only after start succeeds, so a failed start leaves ConnectionManager
              // without a server and connect codes publish nothing.
              ConnectionManager.getInstance().setWebSocketServer(webSocketServer);
              if(null!=consumerResult){
                  consumerResult.accept(true);
              }
          }catch (Exception e){
              if(null!=consumerResult){
                  consumerResult.accept(false);
              }
          }
        });
        thread.setName("zenriVio_websocket_Server");
        thread.start();
    }
}
