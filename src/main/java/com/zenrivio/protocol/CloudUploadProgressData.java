/*
 * Pairs a ProgressData with select and stop flags for a cloud upload entry. Both flags are
 * primitive and start as false, and the ProgressData starts as null. The accessors are named
 * getSelect and getStop, not isSelect and isStop.
 */
package com.zenrivio.protocol;

public class CloudUploadProgressData {
    private ProgressData progressData;
    private boolean isSelect;
    private boolean isStop;

    public ProgressData getProgressData() {
        return progressData;
    }

    public void setProgressData(final ProgressData progressData) {
        this.progressData = progressData;
    }

    public boolean getSelect() {
        return isSelect;
    }

    public void setSelect(final boolean select) {
        isSelect = select;
    }

    public boolean getStop() {
        return isStop;
    }

    public void setStop(final boolean stop) {
        isStop = stop;
    }
}
