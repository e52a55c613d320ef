package com.zenrivio.anytrans.eventbus;

/**
 * Starts or stops a websocket: client marks the client side, stop stops it, url is where to connect.
 */
public class WebsocketEvnetMessage {
    private boolean client;
    private boolean stop;
    private String url;

    public boolean isClient() {
        return client;
    }

    public void setClient(boolean client) {
        this.client = client;
    }

    public boolean isStop() {
        return stop;
    }

    public void setStop(boolean stop) {
        this.stop = stop;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
