/*
 * Pairs an upload request with the account credentials used for it and a task id; retry starts
 * false and changes only through setRetry.
 */
package com.zenrivio.anytrans.cloud;

import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.UploadRequest;

public class UploadJob {

    /// <summary>
    /// 用户鉴权
    /// </summary>
    private CloudUserAuth cloudUserAuth;

    /// <summary>
    /// 上传请求
    /// </summary>
    private UploadRequest uploadRequest;

    /**
     * 任务id
     */
    private String taskId;

    /**
     * 是否为重试任务
     */
    private boolean retry;

    public CloudUserAuth getCloudUserAuth() {
        return cloudUserAuth;
    }

    public void setCloudUserAuth(CloudUserAuth cloudUserAuth) {
        this.cloudUserAuth = cloudUserAuth;
    }

    public UploadRequest getUploadRequest() {
        return uploadRequest;
    }

    public void setUploadRequest(UploadRequest uploadRequest) {
        this.uploadRequest = uploadRequest;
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

    /**
     * CloudUploadTaskChache passes the request's own task id here, so the job and the request
     * carry the same id.
     */
    public UploadJob(String taskId, CloudUserAuth cloudUserAuth, UploadRequest uploadRequest) {
        this.cloudUserAuth = cloudUserAuth;
        this.uploadRequest = uploadRequest;
        this.taskId = taskId;
    }
}
