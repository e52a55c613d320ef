package com.zenrivio.anytrans.market.schoolmarket;

/**
 * Enters a share into the campaign under the given e-mail.
 */
public class MatchingReqData {
    private String email;
    private String share_id;

    public void setEmail(String email) {
        this.email = email;
    }

    public void setShare_id(String share_id) {
        this.share_id = share_id;
    }
}
