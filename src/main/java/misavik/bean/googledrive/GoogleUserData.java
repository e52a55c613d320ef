package misavik.bean.googledrive;

/**
 * Holds a user's kind, display name, me flag, permission id and email address, each stored exactly
 * as given. The boolean me defaults to false until set and is read through getMe rather than an
 * is-prefixed getter. Every other field is a string that stays null until its setter runs.
 */
public class GoogleUserData {
    private String kind;//“drive#user”，表示驱动器应用编程接口 API 所指示的资源的类型
    private String displayName;//用户的显示名称
    private boolean me;//	此用户是否为经过身份验证的当前用户
    private String permissionId;//用户权限和用户请求中使用的 ID 之间的映射
    private String emailAddress;//用户的电子邮件地址

    public void setKind(String kind) {
        this.kind = kind;
    }

    public String getKind() {
        return kind;
    }

    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public String getDisplayName() {
        return displayName;
    }

    public void setMe(boolean me) {
        this.me = me;
    }

    public boolean getMe() {
        return me;
    }

    public void setPermissionId(String permissionId) {
        this.permissionId = permissionId;
    }

    public String getPermissionId() {
        return permissionId;
    }

    public void setEmailAddress(String emailAddress) {
        this.emailAddress = emailAddress;
    }

    public String getEmailAddress() {
        return emailAddress;
    }
}
