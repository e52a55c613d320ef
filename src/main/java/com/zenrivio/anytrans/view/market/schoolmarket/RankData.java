package com.zenrivio.anytrans.view.market.schoolmarket;

/**
 * One row of the campaign ranking list as shown by RankAdapter.
 */
public class RankData {
    private String iconUrl;
    private String rankId;
    private String likeCount;
    private String viewCount;

    public String getIconUrl() {
        return iconUrl;
    }

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public String getRankId() {
        return rankId;
    }

    public void setRankId(String rankId) {
        this.rankId = rankId;
    }

    public String getLikeCount() {
        return likeCount;
    }

    public void setLikeCount(String likeCount) {
        this.likeCount = likeCount;
    }

    public String getViewCount() {
        return viewCount;
    }

    public void setViewCount(String viewCount) {
        this.viewCount = viewCount;
    }
}
