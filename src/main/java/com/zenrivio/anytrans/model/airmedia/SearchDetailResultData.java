package com.zenrivio.anytrans.model.airmedia;

import java.util.List;

public class SearchDetailResultData {
    private String title;
    private List<SearchDetailItem> video;

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public List<SearchDetailItem> getVideo() {
        return video;
    }

    public void setVideo(List<SearchDetailItem> video) {
        this.video = video;
    }
}
