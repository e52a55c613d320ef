package com.zenrivio.anytrans.market.schoolmarket;

/**
 * Result of a campaign call that only reports success.
 */
public class SchoolMarketLoginRespData {
    private boolean success;

    public boolean isSuccess() {
        return success;
    }

    public void setSuccess(boolean success) {
        this.success = success;
    }
}
