/*
 * Process-wide holder for one school-market token, created lazily with double-checked locking; the
 * volatile field makes the fully built instance visible to other threads. The token stays null
 * until setSchoolMarketToken is called.
 */
package com.zenrivio.anytrans.market.schoolmarket;

public class SchoolMarketClientManager {
    private volatile static SchoolMarketClientManager instance;

    public static SchoolMarketClientManager getInstance() {
        if (instance == null) {
            synchronized (SchoolMarketClientManager.class) {
                if (instance == null) {
                    instance = new SchoolMarketClientManager();
                }
            }
        }
        return instance;
    }

    private SchoolMarketClientManager() {
    }

    private SchoolMarketTokenRespData schoolMarketToken;

    public SchoolMarketTokenRespData getSchoolMarketToken() {
        return schoolMarketToken;
    }

    public void setSchoolMarketToken(SchoolMarketTokenRespData schoolMarketToken) {
        this.schoolMarketToken = schoolMarketToken;
    }
}
