package com.zenrivio.anytrans.viewmodel.manager;

import com.zenrivio.anytrans.viewmodel.common.BaseSortViewData;

/**
 * One video in a list. When it is handed to the player, albumId carries the cover URL.
 */
public class VideoViewData extends BaseSortViewData {
    private String id;
    private String url;
    private String albumId;
    private long duration;
    private boolean select;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
