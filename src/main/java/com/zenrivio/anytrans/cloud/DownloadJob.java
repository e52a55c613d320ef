/*
 * Bundles a download request with the account credentials used for it and a task id. The retry
 * flag, device id and group id start as false, null and null and change only through their
 * setters.
 */
package com.zenrivio.anytrans.cloud;

import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.DownloadRequest;

public class DownloadJob {

    /// <summary>
    /// 用户鉴权
    /// </summary>
    private CloudUserAuth cloudUserAuth;

    /// <summary>
    /// 下载请求
    /// </summary>
    private DownloadRequest downloadRequest;

    /**
     * 任务id
     */
    private String taskId;

    /**
     * 是否为重试任务
     */
    private boolean retry;

    private String deviceId;

    private String groupId;

    public CloudUserAuth getCloudUserAuth() {
        return cloudUserAuth;
    }

    public void setCloudUserAuth(CloudUserAuth cloudUserAuth) {
        this.cloudUserAuth = cloudUserAuth;
    }

    public DownloadRequest getDownloadRequest() {
        return downloadRequest;
    }

    public void setDownloadRequest(DownloadRequest downloadRequest) {
        this.downloadRequest = downloadRequest;
    }

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public boolean isRetry() {
        return retry;
    }

    public void setRetry(boolean retry) {
        this.retry = retry;
    }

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

    /**
     * Sets only the three required fields, so retry stays false and deviceId and groupId stay null
     * until the setters are called.
     */
    public DownloadJob(String taskId, CloudUserAuth cloudUserAuth, DownloadRequest downloadRequest) {
        this.cloudUserAuth = cloudUserAuth;
        this.downloadRequest = downloadRequest;
        this.taskId = taskId;
    }
}
