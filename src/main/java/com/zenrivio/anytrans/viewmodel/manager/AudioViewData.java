package com.zenrivio.anytrans.viewmodel.manager;

import com.zenrivio.anytrans.viewmodel.common.BaseSortViewData;

/**
 * One track in a song list or in the playlist. playState holds the player state of the track:
 * 4 playing, 5 paused, 6 stopped, 0 not loaded (see PlayManager).
 */
public class AudioViewData extends BaseSortViewData {
    private String id;
    private String url;
    private String thumbnailUrl;
    private String artist;
    private long duration;
    private int playState;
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

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public String getArtist() {
        return artist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public long getDuration() {
        return duration;
    }

    public void setDuration(long duration) {
        this.duration = duration;
    }

    public int getPlayState() {
        return playState;
    }

    public void setPlayState(int playState) {
        this.playState = playState;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
