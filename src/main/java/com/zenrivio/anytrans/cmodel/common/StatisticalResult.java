package com.zenrivio.anytrans.cmodel.common;

/**
 * Number of items of one category and their total size in bytes.
 */
public class StatisticalResult {
    private long count;
    private long size;

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
