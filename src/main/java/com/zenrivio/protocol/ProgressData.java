package com.zenrivio.protocol;

import com.zenrivio.protocol.taskenum.TaskEnum;
import okhttp3.Call;

/**
 * Progress of one transferred item (a file, a contact or a cloud task), posted to the UI and kept
 * in the transfer caches. contentLength is the item size, currentSize the bytes done so far and dSize
 * the bytes added since the previous update. from tells the source ("client", "cloudupload",
 * "minecloudLoad", "otherscloudLoad"...). sessionId is -1 when the item belongs to no session.
 * The running OkHttp call is kept for cancelling and is never serialised.
 */
public class ProgressData {
    private String id;
    private String memberId;
    private String groupId;
    private String deviceId;
    private String fileName;
    private String path;
    private String thumbUrl;
    private long contentLength;
    private long currentSize;
    private long dSize;
    private TaskEnum taskEnum;
    private ProgressDataType type;
    private String from;
    private String category;
    private Data data;
    private String time;
    private long sessionId = -1;
    private boolean ignore;
    private boolean select;
    private boolean changeFileName;
    private SendBean sendBean;
    private transient Call call;

    public void setId(String id) {
        this.id = id;
    }

    public String getMemberId() {
        return memberId;
    }

    public void setMemberId(String memberId) {
        this.memberId = memberId;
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

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getPath() {
        return path;
    }

    public void setPath(String path) {
        this.path = path;
    }

    public String getThumbUrl() {
        return thumbUrl;
    }

    public void setThumbUrl(String thumbUrl) {
        this.thumbUrl = thumbUrl;
    }

    public long getContentLength() {
        return contentLength;
    }

    public void setContentLength(long contentLength) {
        this.contentLength = contentLength;
    }

    public long getCurrentSize() {
        return currentSize;
    }

    public void setCurrentSize(long currentSize) {
        this.currentSize = currentSize;
    }

    public long getdSize() {
        return dSize;
    }

    public void setdSize(long dSize) {
        this.dSize = dSize;
    }

    public TaskEnum getTaskEnum() {
        return taskEnum;
    }

    public void setTaskEnum(TaskEnum taskEnum) {
        this.taskEnum = taskEnum;
    }

    public ProgressDataType getType() {
        return type;
    }

    public void setType(ProgressDataType type) {
        this.type = type;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public long getSessionId() {
        return sessionId;
    }

    public boolean isIgnore() {
        return ignore;
    }

    public void setIgnore(boolean ignore) {
        this.ignore = ignore;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }

    public boolean isChangeFileName() {
        return changeFileName;
    }

    public void setChangeFileName(boolean changeFileName) {
        this.changeFileName = changeFileName;
    }

    public SendBean getSendBean() {
        return sendBean;
    }

    public void setSendBean(SendBean sendBean) {
        this.sendBean = sendBean;
    }

    /**
     * The member id is the task id of the item, so this is the same value as getMemberId().
     */
    public String getTaskId() {
        return memberId;
    }

    public Call getCall() {
        return call;
    }

    public void setCall(Call call) {
        this.call = call;
    }

    /**
     * Two progress objects are the same item when they carry the same non-null memberId, so an
     * update found with indexOf or as a map key replaces the row of its item. Objects without a
     * memberId (title rows) are only equal to themselves.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass() || memberId == null) {
            return false;
        }
        return memberId.equals(((ProgressData) o).memberId);
    }

    @Override
    public int hashCode() {
        return memberId == null ? System.identityHashCode(this) : memberId.hashCode();
    }
}
