/*
 * Holds a session_id string, read and written through getSession and setSession.
 */
package misavik.bean.dropbox;

public class DropboxSession {
    private String session_id;

    public String getSession() {
        return session_id;
    }

    public void setSession(String session) {
        this.session_id = session;
    }
}
