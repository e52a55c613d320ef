package com.zenrivio.anytrans.share;

/**
 * A public share as the campaign server reports it: its link, star and view counts, and the file.
 */
public class ShareItem {
    private String url;
    private int start;
    private int view;
    private ShareFileItem file;

    public String getUrl() {
        return url;
    }

    public int getStart() {
        return start;
    }

    public int getView() {
        return view;
    }

    public ShareFileItem getFile() {
        return file;
    }
}
