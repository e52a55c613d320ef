/*
 * Runnable that passes "tick" to its consumer each time it runs; Ping schedules it once a second.
 */
package com.zenrivio.serverlib.websocket;

import com.zenrivio.lambdainterfacelib.IConsumer;

public class EchoServer implements Runnable{
    private IConsumer<String>  schedule;
    public EchoServer(IConsumer<String>  schedule){
        this.schedule=schedule;
    }
    @Override
    public void run() {
       schedule.accept("tick");
    }
}
