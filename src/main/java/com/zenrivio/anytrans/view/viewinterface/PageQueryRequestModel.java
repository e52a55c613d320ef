package com.zenrivio.anytrans.view.viewinterface;

/**
 * One page of a list query: the row offset and row count (as strings), the album to read (null for
 * all), the kind of item for models that serve several kinds, and a time from which on items are
 * wanted (0 for no limit).
 */
public class PageQueryRequestModel {
    private String start;
    private String count;
    private String albumId;
    private String searchKind;
    private long searchTime;

    public String getStart() {
        return start;
    }

    public void setStart(String start) {
        this.start = start;
    }

    public String getCount() {
        return count;
    }

    public void setCount(String count) {
        this.count = count;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getSearchKind() {
        return searchKind;
    }

    public void setSearchKind(String searchKind) {
        this.searchKind = searchKind;
    }

    public long getSearchTime() {
        return searchTime;
    }

    public void setSearchTime(long searchTime) {
        this.searchTime = searchTime;
    }
}
