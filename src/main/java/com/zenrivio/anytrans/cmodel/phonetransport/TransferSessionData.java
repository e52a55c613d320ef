package com.zenrivio.anytrans.cmodel.phonetransport;

/**
 * One transfer session with a device: its group, the device, the time, and the number and total size
 * of the files in its history.
 */
public class TransferSessionData {
    private long sessionId;
    private String groupId;
    private String deviceId;
    private String name;
    private String platForm;
    private long time;
    private long size;
    private long count;

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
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

    public void setPlatForm(String platForm) {
        this.platForm = platForm;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }
}
