/*
 * Runs a WebSocket server on the given port, creating a zenriVioWebsocket bound to this server for
 * each handshake. Sockets add themselves to the shared connections list when opened and remove
 * themselves when closed. Plain HTTP requests get NanoWSD's default handling.
 */
package com.zenrivio.serverlib;

import com.zenrivio.serverlib.websocket.Ping;

import fi.iki.elonen.NanoWSD;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * web sockect
 */
public class WebSocketServer extends NanoWSD {
    private Ping ping;
    private List<zenriVioWebsocket> connections;

    public WebSocketServer(int port) throws IOException {
        super(port);
        this.ping=new Ping();
        this.connections=new ArrayList<>();
    }

    public List<zenriVioWebsocket> getConnections(){
        return this.connections;
    }


    @Override
    protected WebSocket openWebSocket(IHTTPSession session) {
        return new zenriVioWebsocket(session,this);
    }

    @Override
    public Response serveHttp(IHTTPSession session) {
        return super.serveHttp(session);
    }


}
