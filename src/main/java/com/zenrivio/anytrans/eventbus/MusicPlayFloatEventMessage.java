package com.zenrivio.anytrans.eventbus;

/**
 * Shows or hides the floating music player; existShow marks that only an existing window is
 * toggled.
 */
public class MusicPlayFloatEventMessage {
    private boolean show;
    private boolean existShow;

    public boolean isShow() {
        return show;
    }

    public void setShow(boolean show) {
        this.show = show;
    }

    public boolean isExistShow() {
        return existShow;
    }

    public void setExistShow(boolean existShow) {
        this.existShow = existShow;
    }
}
