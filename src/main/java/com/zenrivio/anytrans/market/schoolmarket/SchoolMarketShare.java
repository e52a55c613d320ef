/*
 * Declares two public methods, share taking a URL string and lookShare taking no arguments.
 */
package com.zenrivio.anytrans.market.schoolmarket;

public class SchoolMarketShare {
    public void share(String url) {
    }

    public void lookShare() {
    }
}
