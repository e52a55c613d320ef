/*
 * Carries the outcome of an operation over a list of file view items: the items themselves and how
 * many were requested and how many succeeded; the list stays null and the counts stay 0 until they
 * are set.
 */
package com.zenrivio.anytrans.cloud;

import com.zenrivio.anytrans.viewmodel.manager.FileMetaViewData;

import java.util.List;

public class DeleteResult {
    private List<FileMetaViewData> fileMetaViewDataList;
    private int successCount;
    private int requestCount;

    public List<FileMetaViewData> getFileMetaViewDataList() {
        return fileMetaViewDataList;
    }

    public void setFileMetaViewDataList(List<FileMetaViewData> fileMetaViewDataList) {
        this.fileMetaViewDataList = fileMetaViewDataList;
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
