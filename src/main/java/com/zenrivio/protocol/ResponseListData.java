package com.zenrivio.protocol;

import java.util.List;

/**
 * One page of a list reply. start is where the next page begins, or -1 when there are no more
 * items.
 */
public class ResponseListData<T> {
    private List<T> dataList;
    private long start;

    public List<T> getDataList() {
        return dataList;
    }

    public void setDataList(List<T> dataList) {
        this.dataList = dataList;
    }

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }
}
