/*
 * Carries two flags, center and split, which the only constructor requires. There is no
 * no-argument constructor, so both values must be given up front, though the setters can change
 * them later.
 */
package com.zenrivio.anytrans.eventbus;

/**
 * @description: 打开热点页
 */
public class OpenHotSport {
    private boolean center;
    private boolean split;

    public OpenHotSport(boolean center, boolean split) {
        this.center = center;
        this.split = split;
    }

    public boolean isCenter() {
        return center;
    }

    public void setCenter(boolean center) {
        this.center = center;
    }

    public boolean isSplit() {
        return split;
    }

    public void setSplit(boolean split) {
        this.split = split;
    }
}
