/*
 * Carries the metadata of an already existing shared link, read from a 409 error.
 */
package misavik.bean.dropbox;

public class SharedLinkExists {

    private ShareLinkMetadata metadata;

    public ShareLinkMetadata getMetadata() {
        return metadata;
    }

    public void setMetadata(ShareLinkMetadata metadata) {
        this.metadata = metadata;
    }


}
