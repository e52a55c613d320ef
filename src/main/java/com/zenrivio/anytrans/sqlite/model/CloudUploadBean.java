package com.zenrivio.anytrans.sqlite.model;

/**
 * One row of the cloud upload table: the task id, its state, when it was created, and the Base64
 * of the upload job's JSON.
 */
public class CloudUploadBean {
    private String taskId;
    private int state;
    private long createTime;
    private String data;

    public String getTaskId() {
        return taskId;
    }

    public void setTaskId(String taskId) {
        this.taskId = taskId;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public String getData() {
        return data;
    }

    public void setData(String data) {
        this.data = data;
    }
}
