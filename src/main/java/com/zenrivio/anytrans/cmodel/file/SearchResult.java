/*
 * Pairs a list of file metadata with one ProgressData; it holds only these two fields with plain
 * getters and setters and has no logic of its own.
 */
package com.zenrivio.anytrans.cmodel.file;

import com.zenrivio.protocol.FileMetaData;
import com.zenrivio.protocol.ProgressData;

import java.util.List;

public class SearchResult {
    private List<FileMetaData> datas;
    private ProgressData progressData;

    public List<FileMetaData> getDatas() {
        return datas;
    }

    public void setDatas(List<FileMetaData> datas) {
        this.datas = datas;
    }

    public ProgressData getProgressData() {
        return progressData;
    }

    public void setProgressData(ProgressData progressData) {
        this.progressData = progressData;
    }
}
