/*
 * Mutable data holder for a school-market login result: profile strings, two boolean flags and a
 * token string. SchoolMarketing puts getToken into a Bearer Authorization header, and
 * SchoolMarketClientManager keeps one instance so it can be reused.
 */
package com.zenrivio.anytrans.market.schoolmarket;

public class SchoolMarketTokenRespData {

    private String nickname;
    private String lang;
    private String avatar;
    private String email;
    private String uid;
    /**
     * Both flags are false until they are set; their accessors keep the underscore names.
     */
    private boolean is_active;
    private boolean is_disable;
    /**
     * getMarketInfo, rankingList and matching read this value to build the Bearer header.
     */
    private String token;

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getNickname() {
        return nickname;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getLang() {
        return lang;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getEmail() {
        return email;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setIs_active(boolean is_active) {
        this.is_active = is_active;
    }

    public boolean getIs_active() {
        return is_active;
    }

    public void setIs_disable(boolean is_disable) {
        this.is_disable = is_disable;
    }

    public boolean getIs_disable() {
        return is_disable;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getToken() {
        return token;
    }
}
