package com.zenrivio.protocol;

import com.zenrivio.protocol.request.transfer.GroupStateStrategy;
import com.zenrivio.protocol.taskenum.TaskEnum;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Progress of one transfer group (all items sent or received together with one groupId). It is a
 * separate class from ProgressData so that group events never reach item subscribers.
 * groupStateStrategy tracks the state of every member, currentCount counts the succeeded members,
 * and thumbnails holds at most 4 preview entries, with thumbSet the thumbnails already filled in
 * from finished items. speed is in bytes per second and is refreshed by updateSpeedCount().
 */
public class GroupProgressData {
    private String groupId;
    private String deviceId;
    private String fileName;
    private String taskCategory;
    private ProgressDataType type;
    private TaskEnum taskEnum;
    private long totalCount;
    private long currentCount;
    private long totalSize;
    private long currentSize;
    private long speed;
    private long time;
    private long modifyTime;
    private boolean directSuccess;
    private boolean failedHappend;
    private List<String> thumbnails;
    private Set<String> thumbSet = new HashSet<>();
    private GroupStateStrategy groupStateStrategy = new GroupStateStrategy();

    private transient long speedTime;
    private transient long speedSize;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getTaskCategory() {
        return taskCategory;
    }

    public void setTaskCategory(String taskCategory) {
        this.taskCategory = taskCategory;
    }

    public ProgressDataType getType() {
        return type;
    }

    public void setType(ProgressDataType type) {
        this.type = type;
    }

    public TaskEnum getTaskEnum() {
        return taskEnum;
    }

    public void setTaskEnum(TaskEnum taskEnum) {
        this.taskEnum = taskEnum;
    }

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public long getCurrentCount() {
        return currentCount;
    }

    public void setCurrentCount(long currentCount) {
        this.currentCount = currentCount;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public long getSpeed() {
        return speed;
    }

    /**
     * Recomputes speed from the bytes added to currentSize since the last measurement. The value
     * changes at most once a second, so bursts of updates do not make it jump; the first call only
     * starts the measurement.
     */
    public void updateSpeedCount() {
        long now = System.currentTimeMillis();
        if (speedTime == 0) {
            speedTime = now;
            speedSize = currentSize;
            return;
        }
        long elapsed = now - speedTime;
        if (elapsed >= 1000) {
            speed = Math.max(0, (currentSize - speedSize) * 1000 / elapsed);
            speedTime = now;
            speedSize = currentSize;
        }
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public boolean isDirectSuccess() {
        return directSuccess;
    }

    public void setDirectSuccess(boolean directSuccess) {
        this.directSuccess = directSuccess;
    }

    public boolean isFailedHappend() {
        return failedHappend;
    }

    public void setFailedHappend(boolean failedHappend) {
        this.failedHappend = failedHappend;
    }

    public List<String> getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(List<String> thumbnails) {
        this.thumbnails = thumbnails;
    }

    public Set<String> getThumbSet() {
        return thumbSet;
    }

    public GroupStateStrategy getGroupStateStrategy() {
        return groupStateStrategy;
    }
}
