package welbezo.bean;

/**
 * Reply of the avatar upload: the address of the stored image.
 */
public class HeadImageUploadRespData {
    private String url;

    public String getUrl() {
        return url;
    }

}
