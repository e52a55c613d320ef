package com.zenrivio.anytrans.share;

/**
 * The file object inside a share reply; only its thumbnails are read.
 */
public class ShareFileItem {
    private ShareThumbnail thumbnail;

    public ShareThumbnail getThumbnail() {
        return thumbnail;
    }
}
