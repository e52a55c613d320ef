package misavik.bean.dropbox;

import com.google.gson.annotations.SerializedName;

/**
 * A list_folder entry. tag holds the ".tag" key: "file", "folder" or "deleted".
 */
public class DropboxFileItem {
    @SerializedName(".tag")
    private String tag;
    private String name;
    private String path_display;
    private String server_modified;
    private long size;

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPath_display() {
        return path_display;
    }

    public void setPath_display(String path_display) {
        this.path_display = path_display;
    }

    public String getServer_modified() {
        return server_modified;
    }

    public void setServer_modified(String server_modified) {
        this.server_modified = server_modified;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }
}
