/*
 * Carries one on flag: the no-argument constructor leaves it false, and the other constructor sets
 * it directly.
 */
package com.zenrivio.anytrans.eventbus;

/**
 * @description: 需要保持屏幕常亮
 */
public class KeepScreen {
    private boolean on;

    public KeepScreen(boolean on) {
        this.on = on;
    }

    public KeepScreen() {
    }

    public boolean isOn() {
        return on;
    }

    public void setOn(boolean on) {
        this.on = on;
    }
}
