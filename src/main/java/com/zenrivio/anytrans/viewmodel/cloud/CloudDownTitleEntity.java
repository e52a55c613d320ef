/*
 * Mutable holder for a download header: a count, whether items are in the downing or downed state,
 * and an allStart flag. The constructor sets all three, and the setters let one instance be
 * updated in place.
 */
package com.zenrivio.anytrans.viewmodel.cloud;

public class CloudDownTitleEntity {
    private int downCount;
    private DownType downType;
    private boolean allStart;
    public CloudDownTitleEntity(int downCount, DownType downType, boolean allStart) {
        this.downCount = downCount;
        this.downType = downType;
        this.allStart = allStart;
    }

    public int getDownCount() {
        return downCount;
    }

    public void setDownCount(int downCount) {
        this.downCount = downCount;
    }

    public DownType getDownType() {
        return downType;
    }

    public void setDownType(DownType downType) {
        this.downType = downType;
    }

    public boolean isAllStart() {
        return allStart;
    }

    public void setAllStart(boolean allStart) {
        this.allStart = allStart;
    }
}
