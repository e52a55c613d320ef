package welbezo.basicmodel;

import java.util.List;

import welbezo.bean.Oauths;

/**
 * Profile read from GET /api/user, and also the body of the profile and password-reset
 * requests. Only the profile strings and oauths go into the JSON; unset ones are left out, and
 * the transient fields describe the reply.
 */
public class UserInfoData {
    private String nickname;
    private String firstname;
    private String lastname;
    private String lang;
    private String avatar;
    private String email;
    private String phone;
    private String country;
    private String region;
    private String city;
    private String post;
    private String created_at;
    private String updated_at;
    private List<Oauths> oauths;
    private transient int code;
    private transient boolean is_success;
    private transient String error;
    private transient boolean is_active;
    private transient boolean is_disable;
    private transient boolean is_password;
    private transient UserInfoErrorResult userInfoErrorResult;

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public void setFirstname(String firstname) {
        this.firstname = firstname;
    }

    public void setLastname(String lastname) {
        this.lastname = lastname;
    }

    public String getLang() {
        return lang;
    }

    public void setLang(String lang) {
        this.lang = lang;
    }

    public String getAvatar() {
        return avatar;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setPost(String post) {
        this.post = post;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public List<Oauths> getOauths() {
        return oauths;
    }

    public void setOauths(List<Oauths> oauths) {
        this.oauths = oauths;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public boolean isIs_success() {
        return is_success;
    }

    public void setIs_success(boolean is_success) {
        this.is_success = is_success;
    }

    public void setError(String error) {
        this.error = error;
    }

    public boolean getIs_active() {
        return is_active;
    }

    public void setIs_active(boolean is_active) {
        this.is_active = is_active;
    }

    public void setIs_disable(boolean is_disable) {
        this.is_disable = is_disable;
    }

    public boolean isIs_password() {
        return is_password;
    }

    public void setIs_password(boolean is_password) {
        this.is_password = is_password;
    }

    public UserInfoErrorResult getUserInfoErrorResult() {
        return userInfoErrorResult;
    }

    public void setUserInfoErrorResult(UserInfoErrorResult userInfoErrorResult) {
        this.userInfoErrorResult = userInfoErrorResult;
    }
}
