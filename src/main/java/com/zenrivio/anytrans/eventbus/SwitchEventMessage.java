package com.zenrivio.anytrans.eventbus;

/**
 * Asks the home screen to switch page: from 0 opens the cloud page.
 */
public class SwitchEventMessage {
    private int from;
    private int position;

    public int getFrom() {
        return from;
    }

    public void setFrom(int from) {
        this.from = from;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }
}
