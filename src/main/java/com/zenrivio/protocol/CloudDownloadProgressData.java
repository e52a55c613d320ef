/*
 * Pairs a ProgressData with stop and select flags for a cloud download entry. Both flags are
 * primitive and start as false, and the ProgressData starts as null. The accessors are named
 * getStop and getSelect, not isStop and isSelect.
 */
package com.zenrivio.protocol;

public class CloudDownloadProgressData {
    private ProgressData progressData;
    private boolean isStop;
    private boolean isSelect;

    public ProgressData getProgressData() {
        return progressData;
    }

    public void setProgressData(ProgressData progressData) {
        this.progressData = progressData;
    }

    public boolean getStop() {
        return isStop;
    }

    public void setStop(boolean stop) {
        isStop = stop;
    }

    public boolean getSelect() {
        return isSelect;
    }

    public void setSelect(boolean select) {
        isSelect = select;
    }
}
