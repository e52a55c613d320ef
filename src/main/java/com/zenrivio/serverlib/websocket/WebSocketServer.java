/*
 * NanoWSD server that accepts websocket upgrades, keeps the newest socket as the target for send,
 * and tracks opened sockets in a FIFO queue so earlier ones can be told to disconnect. send,
 * disConnectLastOne and usbUnplugDisConnect each run their work on a fresh single-thread executor
 * that is shut down after its one task, so callers return before the work is done.
 */
package com.zenrivio.serverlib.websocket;

import com.zenrivio.lambdainterfacelib.IFunction;

import fi.iki.elonen.NanoWSD;

import java.io.IOException;
import java.util.Queue;
import java.util.concurrent.ConcurrentLinkedQueue;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class WebSocketServer extends NanoWSD {
    /**
     * Overwritten on every open and never cleared; send always writes to this socket.
     */
    private zenriVioWebsocket currentiMobieWebsocket;
    private  String remoteIp;
    /**
     * A concurrent queue, because opens and the executor tasks reach it from different threads.
     */
    private Queue<zenriVioWebsocket> connectQueue=new ConcurrentLinkedQueue<>();
    private  IFunction<String, String> handler;

    public WebSocketServer(int port,IFunction<String, String> handler) throws IOException {
        super(port);
        this.handler=handler;
    }

    public String getRemoteIp() {
        return remoteIp;
    }

    @Override
    protected WebSocket openWebSocket(IHTTPSession session) {
        currentiMobieWebsocket= new zenriVioWebsocket(session,this,handler);
        remoteIp=session.getRemoteIpAddress();
        System.out.println("---------当前的对方IP:"+remoteIp);
        //执行至此处，表示连接建立成功
        connectQueue.add(currentiMobieWebsocket);
        //除队列外只保留一个连接
        removePreviouseLink();
        return currentiMobieWebsocket;
    }

    /**
     * With two sockets queued, the older one is polled and sent 300, leaving one; the new socket
     * was added at the tail, so it is never the one removed.
     */
    private void removePreviouseLink() {
        if(connectQueue.size()>1){
           zenriVioWebsocket websocket= connectQueue.poll();
            if(null!=websocket){
               try {
                   websocket.send(ConnectCode.disConnet);
               }catch (IOException e){
                   System.out.println("disconnect previous link ex:"+e.getMessage());
               }
            }
        }
    }


    @Override
    public Response serveHttp(IHTTPSession session) {
        return super.serveHttp(session);
    }

    public void send(String message){
        ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
        executor.execute(()->{
            try {
                if(null!=currentiMobieWebsocket&&currentiMobieWebsocket.isOpen()){
                    currentiMobieWebsocket.send(message);
                }
            }catch (Exception e){
                System.out.println("Ping failed:"+e.getMessage());
            }
        });
        // shutdown lets the already submitted task finish and then ends the executor's thread.
        executor.shutdown();
    }

    public void disConnectLastOne(String disConnectCode) {
        ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
        executor.execute(()->{
            if(connectQueue.size()==0){
                return;
            }
            try {
                // The oldest socket is removed even when it is already closed; only an open one is
                // sent the code.
                zenriVioWebsocket oldestWebsocket=connectQueue.poll();
                if(null!=oldestWebsocket&&oldestWebsocket.isOpen()){
                    oldestWebsocket.send(disConnectCode);
                    System.out.println("和ios建立链接：websocket发送的disConnectCommand="+disConnectCode);
                }
            }catch (Exception e){
                System.out.println("servier discount ex:"+e.getMessage());
            }
        });
        executor.shutdown();
    }

    public void usbUnplugDisConnect() {
        ScheduledExecutorService executor = Executors.newScheduledThreadPool(1);
        executor.execute(()->{
            if(connectQueue.size()>0){
                try {
                    // Drops the oldest socket from the queue without sending it anything.
                    connectQueue.poll();
                }catch (Exception e){

                }
            }
        });
        executor.shutdown();
    }
}
