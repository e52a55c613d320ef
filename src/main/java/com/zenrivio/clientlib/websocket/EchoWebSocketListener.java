/*
 * Base WebSocket listener that starts a heartbeat once a socket opens and stops it when the socket
 * closes or fails. onOpen first runs the opened callback, then schedules a timer that sends "1"
 * every 2000 ms until BeatManager reports a beat timeout. Incoming text goes to the subclass's
 * receive, and failures go to failed after the timer is stopped. Timers are kept per socket in a
 * map, so each socket's heartbeat can be cancelled on its own.
 */
package com.zenrivio.clientlib.websocket;

import com.zenrivio.commonsharelib.BeatManager;
import com.zenrivio.lambdainterfacelib.IConsumer;

import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

import okio.ByteString;

abstract class EchoWebSocketListener extends WebSocketListener {
    private IConsumer<WebSocket> onOpened;
    /**
     * One Timer per opened socket, so closeTimer can stop just that socket's heartbeat.
     */
    private Map<WebSocket, Timer> timers;

    public EchoWebSocketListener(IConsumer<WebSocket> onOpened) {
        this.onOpened = onOpened;
        timers = new HashMap<>();
    }

    @Override
    public void onOpen(WebSocket webSocket, Response response) {
        super.onOpen(webSocket, response);
        if (onOpened != null) {
            onOpened.accept(webSocket);
        }
        // The callback runs before the timer exists, so whatever it sends goes out ahead of the
        // first beat.
        beat(webSocket);
    }

    private void beat(final WebSocket webSocket) {
        Timer beatTimer = new Timer();
        timers.put(webSocket, beatTimer);
        // The first beat runs immediately (delay 0), then every 2000 ms.
        beatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    System.out.println("send beat ------------------------------");
                    if(BeatManager.getInstance().isBeatTimeout()){
                        closeTimer(webSocket);
                        return;
                    }
                    webSocket.send("1");
                } catch (Exception ex) {
                    System.out.println("websocket heart beat ex:" + ex.getMessage());
                }
            }
        }, 0, 2000);
    }

    @Override
    public void onMessage(WebSocket webSocket, ByteString bytes) {
        super.onMessage(webSocket, bytes);
    }

    @Override
    public void onMessage(WebSocket webSocket, String text) {
        super.onMessage(webSocket, text);
        receive(text);
    }

    @Override
    public void onClosed(WebSocket webSocket, int code, String reason) {
        super.onClosed(webSocket, code, reason);
        closeTimer(webSocket);
    }

    private void closeTimer(WebSocket webSocket) {
        Timer beatTimer = timers.containsKey(webSocket) ? timers.get(webSocket) : null;
        if (beatTimer != null) {
            // cancel stops all future ticks and purge drops the cancelled task from the timer's
            // queue.
            beatTimer.cancel();
            beatTimer.purge();
        }
    }

    @Override
    public void onClosing(WebSocket webSocket, int code, String reason) {
        super.onClosing(webSocket, code, reason);
    }

    @Override
    public void onFailure(WebSocket webSocket, Throwable t, Response response) {
        super.onFailure(webSocket, t, response);
        closeTimer(webSocket);
        System.out.println("send failed--------------------------------------------");
        failed(webSocket, t, response);
    }

    public abstract void failed(WebSocket webSocket, Throwable t, Response response);

    public abstract void receive(String text);
}
