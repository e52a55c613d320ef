/*
 * Holds the error's shared_link_already_exists entry; Gson fills it only because the snake_case
 * field name matches that JSON key.
 */
package misavik.bean.dropbox;

public class ErroShareLinkExist {

    private SharedLinkExists shared_link_already_exists;

    public SharedLinkExists getShared_link_already_exists() {
        return shared_link_already_exists;
    }

    public void setShared_link_already_exists(SharedLinkExists shared_link_already_exists) {
        this.shared_link_already_exists = shared_link_already_exists;
    }
}
