package com.zenrivio.anytrans.viewmodel.expore.audio;

/**
 * One group of tracks (an album or a singer): its title, the category it belongs to and the number
 * of tracks.
 */
public class AudioCategoryData {
    private String title;
    private String type;
    private long count;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }
}
