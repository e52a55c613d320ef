package com.zenrivio.anytrans.viewmodel.transfer;

/**
 * One row of a session's history: type 1 is the session header (time, file count and total size),
 * 2 a transferred file (name, url, size, state, send 1 for sent), 3 the closing row.
 */
public class TransferHistoryData {
    private int type;
    private long sessionId;
    private long time;
    private int allFileCount;
    private long allFileSize;
    private String name;
    private String url;
    private long fileSize;
    private int state;
    private int send;
    private boolean select;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public long getSessionId() {
        return sessionId;
    }

    public void setSessionId(long sessionId) {
        this.sessionId = sessionId;
    }

    public long getTime() {
        return time;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public int getAllFileCount() {
        return allFileCount;
    }

    public void setAllFileCount(int allFileCount) {
        this.allFileCount = allFileCount;
    }

    public long getAllFileSize() {
        return allFileSize;
    }

    public void setAllFileSize(long allFileSize) {
        this.allFileSize = allFileSize;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public long getFileSize() {
        return fileSize;
    }

    public void setFileSize(long fileSize) {
        this.fileSize = fileSize;
    }

    public int getState() {
        return state;
    }

    public void setState(int state) {
        this.state = state;
    }

    public int getSend() {
        return send;
    }

    public void setSend(int send) {
        this.send = send;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
