package com.zenrivio.anytrans.eventbus;

import com.zenrivio.protocol.request.transfer.DownloadData;

import java.util.List;

/**
 * @description: 选择完要传输的文件
 * The files picked for one transfer group. sessionId stays -1 (no session) until set;
 * seletedDatasJson is a JSON array of TransferEntity.
 */
public class TranferSelectFinishedEventMessage {
    private String deviceId;
    private String groupId;
    private long totalCount;
    private long totalSize;
    private List<DownloadData> downloadDatas;
    private String fileType;
    private String from;
    private long sessionId = -1;
    private String seletedDatasJson;
    private boolean allow;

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

    public long getTotalCount() {
        return totalCount;
    }

    public void setTotalCount(long totalCount) {
        this.totalCount = totalCount;
    }

    public long getTotalSize() {
        return totalSize;
    }

    public void setTotalSize(long totalSize) {
        this.totalSize = totalSize;
    }

    public List<DownloadData> getDownloadDatas() {
        return downloadDatas;
    }

    public void setDownloadDatas(List<DownloadData> downloadDatas) {
        this.downloadDatas = downloadDatas;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public String getSeletedDatasJson() {
        return seletedDatasJson;
    }

    public void setSeletedDatasJson(String seletedDatasJson) {
        this.seletedDatasJson = seletedDatasJson;
    }

    public boolean isAllow() {
        return allow;
    }

    public void setAllow(boolean allow) {
        this.allow = allow;
    }
}
