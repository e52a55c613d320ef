/*
 * Top-level object Gson fills from the error key of a 409 response body.
 */
package misavik.bean.dropbox;

public class DropboxShareLinkError {

    private ErroShareLinkExist error;

    public ErroShareLinkExist getError() {
        return error;
    }

    public void setError(ErroShareLinkExist error) {
        this.error = error;
    }
}
