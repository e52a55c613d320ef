/*
 * Wraps a single JSON text payload as a string, which is null until setJsonMessage is called.
 */
package com.zenrivio.anytrans.eventbus;

/**
 * @description: 连接成功后的事件
 */
public class ConnectEventMessage {
    private String jsonMessage;
    public String getJsonMessage() {
        return jsonMessage;
    }

    public void setJsonMessage(String jsonMessage) {
        this.jsonMessage = jsonMessage;
    }
}
