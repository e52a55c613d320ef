/*
 * Represents one connection of WebSocketServer. It adds itself to the server's connection list
 * when opened and removes itself when closed. It answers every incoming message with the text 2,
 * ignores pongs and prints I/O errors.
 */
package com.zenrivio.serverlib;

import fi.iki.elonen.NanoHTTPD;
import fi.iki.elonen.NanoWSD;

import java.io.IOException;

public class zenriVioWebsocket extends NanoWSD.WebSocket {
    NanoHTTPD.IHTTPSession httpSession;
    WebSocketServer httpServer;

    public zenriVioWebsocket(NanoHTTPD.IHTTPSession handshakeRequest , WebSocketServer server) {
        super(handshakeRequest);
        httpSession=handshakeRequest;
        this.httpServer=server;

    }

    @Override
    protected void onOpen() {
        this.httpServer.getConnections().add(this);
    }

    @Override
    protected void onClose(NanoWSD.WebSocketFrame.CloseCode code, String reason, boolean initiatedByRemote) {
        this.httpServer.getConnections().remove(this);
    }

    @Override
    protected void onMessage(NanoWSD.WebSocketFrame message) {
        try{
            // The reply does not depend on the message content; a failed send is printed and the
            // socket is left open.
            send("2");
        }catch (Exception ex){
            System.out.println("send message back ex:"+ex.getStackTrace());
        }

    }

    @Override
    protected void onPong(NanoWSD.WebSocketFrame pong) {

    }

    @Override
    protected void onException(IOException exception) {
        System.out.println("websocket server ex:"+exception.getStackTrace());
    }
}
