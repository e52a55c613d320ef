/*
 * Three strings keyed by thumbnail size (large, middle and small), with plain getters and setters.
 * Nothing is validated or defaulted, so an unset size reads back null.
 */
package com.zenrivio.anytrans.share;

public class ShareThumbnail {

    private String large;
    private String middle;
    private String small;

    public void setLarge(String large) {
        this.large = large;
    }

    public String getLarge() {
        return large;
    }

    public void setMiddle(String middle) {
        this.middle = middle;
    }

    public String getMiddle() {
        return middle;
    }

    public void setSmall(String small) {
        this.small = small;
    }

    public String getSmall() {
        return small;
    }

}
