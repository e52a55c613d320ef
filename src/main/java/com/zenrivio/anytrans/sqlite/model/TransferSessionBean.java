package com.zenrivio.anytrans.sqlite.model;

/**
 * One transfer session or group of the transfer history: the device it was with, its name and
 * platform, how many files of what category, their total size and the time.
 */
public class TransferSessionBean {
    private int id;
    private String groupId;
    private String deviceId;
    private String name;
    private String platForm;
    private long count;
    private long size;
    private String taskCategroy;
    private long time;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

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

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPlatForm() {
        return platForm;
    }

    public void setPlatForm(String platForm) {
        this.platForm = platForm;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getTaskCategroy() {
        return taskCategroy;
    }

    public void setTaskCategroy(String taskCategroy) {
        this.taskCategroy = taskCategroy;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
