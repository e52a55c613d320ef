package com.zenrivio.serverlib.websocket;

import com.zenrivio.lambdainterfacelib.IConsumer;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class Ping {
   /**
    * The task runs at once and then every second. Each call creates its own
    * single-thread scheduler.
    */
   public void scheduleEverySecond(IConsumer<String> schedule){
        ScheduledExecutorService executor= Executors.newScheduledThreadPool(1);
        executor.scheduleAtFixedRate(new EchoServer(schedule),0,1, TimeUnit.SECONDS);
    }
}
