package com.zenrivio.anytrans.market.schoolmarket;

import com.zenrivio.anytrans.share.ShareItem;

/**
 * One row of the campaign ranking list.
 */
public class RankingListRespData {
    private String ranking;
    private ShareItem share;

    public String getRanking() {
        return ranking;
    }

    public ShareItem getShare() {
        return share;
    }
}
