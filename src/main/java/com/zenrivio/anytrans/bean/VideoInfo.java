package com.zenrivio.anytrans.bean;

/**
 * A video handed to the player: its title, its path or url, and its cover image.
 */
public class VideoInfo implements IVideoInfo {
    private String title;
    private String path;
    private String cover;

    public VideoInfo(String title, String path, String cover) {
        this.title = title;
        this.path = path;
        this.cover = cover;
    }

    @Override
    public String getVideoTitle() {
        return title;
    }

    @Override
    public String getVideoPath() {
        return path;
    }

    @Override
    public String getVideoCover() {
        return cover;
    }
}
