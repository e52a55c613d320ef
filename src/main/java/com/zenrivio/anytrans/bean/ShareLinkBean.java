package com.zenrivio.anytrans.bean;

/**
 * Reply of the share service for a created share; id names the share in its public link.
 */
public class ShareLinkBean {
    private String id;

    public String getId() {
        return id;
    }
}
