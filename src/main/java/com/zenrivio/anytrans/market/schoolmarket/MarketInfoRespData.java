package com.zenrivio.anytrans.market.schoolmarket;

import com.zenrivio.anytrans.share.ShareItem;

/**
 * The device's campaign entry. match is false when the server has no entry (404).
 */
public class MarketInfoRespData {
    private String ranking;
    private ShareItem share;
    private boolean match;

    public String getRanking() {
        return ranking;
    }

    public ShareItem getShare() {
        return share;
    }

    public boolean isMatch() {
        return match;
    }

    public void setMatch(boolean match) {
        this.match = match;
    }
}
