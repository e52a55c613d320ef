package com.zenrivio.protocol.request.file;

public class FileListRequestData {
    private String parentId;
    private String start;
    private String count;
    private String sessionId;

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }
}
