/*
 * Per-connection websocket that answers each text frame with the handler's result and records a
 * heartbeat for every frame received.
 */
package com.zenrivio.serverlib.websocket;

import com.zenrivio.commonsharelib.BeatManager;
import com.zenrivio.lambdainterfacelib.IFunction;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

import java.io.IOException;

public class zenriVioWebsocket extends NanoWSD.WebSocket {
    NanoHTTPD.IHTTPSession httpSession;
    WebSocketServer httpServer;
    private IFunction<String, String> handler;
    public zenriVioWebsocket(NanoHTTPD.IHTTPSession handshakeRequest, WebSocketServer httpServer,IFunction<String, String> handler) {
        super(handshakeRequest);
        this.httpSession = handshakeRequest;
        this.httpServer = httpServer;
        this.handler=handler;
    }

    @Override
    protected void onOpen() {

    }

    @Override
    protected void onClose(NanoWSD.WebSocketFrame.CloseCode closeCode, String s, boolean b) {
    }

    @Override
    protected void onMessage(NanoWSD.WebSocketFrame frame) {
        try {
            // The beat is counted before handling, so a frame that makes the handler throw still
            // counts.
            BeatManager.getInstance().addBeat();
            // With the server from StartWebsocketService the handler is ConnectionManager.handle,
            // so a frame "133:500:001" gets the reply "500"; if handling or send throws, the error
            // is printed and no reply goes out.
            send(handler.apply(frame.getTextPayload()));
        }catch (Exception e){
            System.out.println("handle socket message:"+e.getStackTrace());
        }
    }

    @Override
    protected void onPong(NanoWSD.WebSocketFrame webSocketFrame) {
    }

    @Override
    protected void onException(IOException e) {
        System.out.println("socket server:"+e.getStackTrace());
    }
}
