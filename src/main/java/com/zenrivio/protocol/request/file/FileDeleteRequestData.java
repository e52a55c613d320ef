/*
 * A request body listing the files to delete as FileDeleteItemRequestData items. The setter and
 * getter share the caller's list reference, and the list is null until it is set.
 */
package com.zenrivio.protocol.request.file;

import java.util.List;

public class FileDeleteRequestData {
    private List<FileDeleteItemRequestData> delFileData;

    public List<FileDeleteItemRequestData> getDelFileData() {
        return delFileData;
    }

    public void setDelFileData(List<FileDeleteItemRequestData> delFileData) {
        this.delFileData = delFileData;
    }
}
