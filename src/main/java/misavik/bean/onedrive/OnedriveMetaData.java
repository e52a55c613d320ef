package misavik.bean.onedrive;

import java.util.List;

public class OnedriveMetaData {
    private String id;
    private String name;
    private long size;
    private String createdDateTime;
    private List<OnedriveThumbnails> thumbnails;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getCreatedDateTime() {
        return createdDateTime;
    }

    public void setCreatedDateTime(String createdDateTime) {
        this.createdDateTime = createdDateTime;
    }

    public List<OnedriveThumbnails> getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(List<OnedriveThumbnails> thumbnails) {
        this.thumbnails = thumbnails;
    }
}
