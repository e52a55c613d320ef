package misavik.bean.box;

/**
 * The users/me reply: name, login and the space figures in bytes.
 */
public class BoxUserInfo {
    private String name;
    private String login;
    private long space_amount;
    private long space_used;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLogin() {
        return login;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public long getSpace_amount() {
        return space_amount;
    }

    public void setSpace_amount(long space_amount) {
        this.space_amount = space_amount;
    }

    public long getSpace_used() {
        return space_used;
    }

    public void setSpace_used(long space_used) {
        this.space_used = space_used;
    }
}
