/*
 * Holds the share server's reply to share creation as parsed by createShare: the share id and url,
 * the nested file record, the public flag, and timestamps kept as unparsed strings.
 */
package com.zenrivio.anytrans.share;

public class CreateShareRespData {
    private String created_at;
    private String expired_at;
    private ShareFileItem file;
    private String id;
    private boolean is_public;
    private String updated_at;
    private String url;

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public boolean isIs_public() {
        return is_public;
    }

    public ShareFileItem getFile() {
        return file;
    }

    public void setFile(ShareFileItem file) {
        this.file = file;
    }

    public void setExpired_at(String expired_at) {
        this.expired_at = expired_at;
    }

    public String getExpired_at() {
        return expired_at;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }

    public void setIs_public(boolean is_public) {
        this.is_public = is_public;
    }

    /**
     * Reads the same field as isIs_public, so either getter name gives the same flag.
     */
    public boolean getIs_public() {
        return is_public;
    }


    public void setUrl(String url) {
        this.url = url;
    }

    public String getUrl() {
        return url;
    }
}
