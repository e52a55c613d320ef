package com.zenrivio.anytrans.viewmodel.expore;

/**
 * One category tile: its key (image, audio, word...), icon resource, title, and the number and
 * total size of its items.
 */
public class ExploreVM {
    private String category;
    private int iconId;
    private String title;
    private long count;
    private long size;

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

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
