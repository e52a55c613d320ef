package welbezo.bean;

import java.util.List;

/**
 * Profile body of GET /api/user.
 */
public class UserInfoRespData {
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
    private boolean is_active;
    private boolean is_disable;
    private boolean is_password;
    private List<Oauths> oauths;

    public String getNickname() {
        return nickname;
    }

    public String getFirstname() {
        return firstname;
    }

    public String getLastname() {
        return lastname;
    }

    public String getLang() {
        return lang;
    }

    public String getAvatar() {
        return avatar;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getCountry() {
        return country;
    }

    public String getRegion() {
        return region;
    }

    public String getCity() {
        return city;
    }

    public String getPost() {
        return post;
    }

    public String getCreated_at() {
        return created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public boolean getIs_active() {
        return is_active;
    }

    public boolean getIs_disable() {
        return is_disable;
    }

    public boolean isIs_password() {
        return is_password;
    }

    public List<Oauths> getOauths() {
        return oauths;
    }
}
