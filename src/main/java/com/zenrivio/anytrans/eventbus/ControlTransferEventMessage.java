package com.zenrivio.anytrans.eventbus;

import com.zenrivio.protocol.ProgressData;

/**
 * Controls a transfer: type 1 sends progressData again, 2 cancels it, 3 cancels all. Posted sticky.
 */
public class ControlTransferEventMessage {
    private int type;
    private ProgressData progressData;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public ProgressData getProgressData() {
        return progressData;
    }

    public void setProgressData(ProgressData progressData) {
        this.progressData = progressData;
    }
}
