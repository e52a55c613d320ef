/*
 * Holds a move outcome for a list of file view items together with the requested and successful
 * counts, which are 0 by default; the list stays null until set.
 */
package com.zenrivio.anytrans.cloud;

import com.zenrivio.anytrans.viewmodel.manager.FileMetaViewData;

import java.util.List;

public class MoveResult {

    private List<FileMetaViewData> fileMetaList;
    private int successCount;
    private int requestCount;

    public List<FileMetaViewData> getFileMetaList() {
        return fileMetaList;
    }

    public void setFileMetaList(List<FileMetaViewData> fileMetaList) {
        this.fileMetaList = fileMetaList;
    }

    public int getSuccessCount() {
        return successCount;
    }

    public void setSuccessCount(int successCount) {
        this.successCount = successCount;
    }

    public int getRequestCount() {
        return requestCount;
    }

    public void setRequestCount(int requestCount) {
        this.requestCount = requestCount;
    }
}
