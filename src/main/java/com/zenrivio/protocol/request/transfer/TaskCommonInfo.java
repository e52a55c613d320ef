package com.zenrivio.protocol.request.transfer;

/**
 * Target device and transfer group shared by every item of one send.
 */
public class TaskCommonInfo {
    private String deviceId;
    private String groupId;

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }
}
