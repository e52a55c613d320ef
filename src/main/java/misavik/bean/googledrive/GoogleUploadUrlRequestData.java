package misavik.bean.googledrive;

import java.util.List;

/**
 * Metadata sent when a resumable upload session is opened.
 */
public class GoogleUploadUrlRequestData {
    private String name;
    private List<String> parents;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<String> getParents() {
        return parents;
    }

    public void setParents(List<String> parents) {
        this.parents = parents;
    }
}
