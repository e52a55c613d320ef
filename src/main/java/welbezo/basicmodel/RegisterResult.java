package welbezo.basicmodel;

import java.util.List;

import welbezo.bean.Oauths;

/**
 * Outcome of a registration call. registerErrorResult holds the parsed error body of a failure.
 */
public class RegisterResult {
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
    private String uid;
    private String token;
    private String error;
    private boolean is_success;
    private boolean is_active;
    private boolean is_disable;
    private boolean is_password;
    private List<Oauths> oauths;
    private int httpCode;
    private RegistErrorResult registerErrorResult;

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

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public void setError(String error) {
        this.error = error;
    }

    public boolean isIs_success() {
        return is_success;
    }

    public void setIs_success(boolean is_success) {
        this.is_success = is_success;
    }

    public boolean isIs_active() {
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

    public List<Oauths> getOauths() {
        return oauths;
    }

    public void setOauths(List<Oauths> oauths) {
        this.oauths = oauths;
    }

    public int getHttpCode() {
        return httpCode;
    }

    public void setHttpCode(int httpCode) {
        this.httpCode = httpCode;
    }

    public RegistErrorResult getRegisterErrorResult() {
        return registerErrorResult;
    }

    public void setRegisterErrorResult(RegistErrorResult registerErrorResult) {
        this.registerErrorResult = registerErrorResult;
    }
}
