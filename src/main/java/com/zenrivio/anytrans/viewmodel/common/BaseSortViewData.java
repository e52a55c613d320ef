package com.zenrivio.anytrans.viewmodel.common;

/**
 * What the sort, rename, move and duplicate tools read from a list row: its name, its creation time
 * and its size in bytes.
 */
public class BaseSortViewData {
    private String name;
    private long createTime;
    private long size;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getCreateTime() {
        return createTime;
    }

    public void setCreateTime(long createTime) {
        this.createTime = createTime;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
