package com.zenrivio.anytrans.model.file;

/**
 * Paging state of a counting search: the start of the next page, or -1 when there is none.
 */
public class FilePageQuery {
    private long start;

    public long getStart() {
        return start;
    }

    public void setStart(long start) {
        this.start = start;
    }
}
