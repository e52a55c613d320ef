package com.zenrivio.anytrans.eventbus;

import java.util.List;

/**
 * The folder chosen as the move target. For cloud moves, currentId, name and parentId hold the path
 * to it, one entry per level from the root.
 */
public class MoveFileMessage {
    private String folderId;
    private List<String> currentId;
    private List<String> name;
    private List<String> parentId;

    public String getFolderId() {
        return folderId;
    }

    public void setFolderId(String folderId) {
        this.folderId = folderId;
    }

    public List<String> getCurrentId() {
        return currentId;
    }

    public void setCurrentId(List<String> currentId) {
        this.currentId = currentId;
    }

    public List<String> getName() {
        return name;
    }

    public void setName(List<String> name) {
        this.name = name;
    }

    public List<String> getParentId() {
        return parentId;
    }

    public void setParentId(List<String> parentId) {
        this.parentId = parentId;
    }
}
