package com.zenrivio.anytrans.cmodel.common;

import java.util.List;

/**
 * One group of items to send: the file type, the paths (or album ids, or JSON items for apps) and
 * the parent node, which holds the album name for albums.
 */
public class TransferEntity {
    private String fileType;
    private List<String> paths;
    private String parentNode;

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public List<String> getPaths() {
        return paths;
    }

    public void setPaths(List<String> paths) {
        this.paths = paths;
    }

    public String getParentNode() {
        return parentNode;
    }

    public void setParentNode(String parentNode) {
        this.parentNode = parentNode;
    }
}
