package misavik.bean.onedrive;

import java.util.List;

/**
 * A driveItem as listed with expand=thumbnails. folder is set only for folders, file only for files.
 */
public class OnedriveFileItem {
    private String id;
    private String name;
    private long size;
    private String createdDateTime;
    private ParentReference parentReference;
    private File file;
    private Folder folder;
    private List<ThumbnailsItem> thumbnails;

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

    public ParentReference getParentReference() {
        return parentReference;
    }

    public void setParentReference(ParentReference parentReference) {
        this.parentReference = parentReference;
    }

    public File getFile() {
        return file;
    }

    public void setFile(File file) {
        this.file = file;
    }

    public Folder getFolder() {
        return folder;
    }

    public void setFolder(Folder folder) {
        this.folder = folder;
    }

    public List<ThumbnailsItem> getThumbnails() {
        return thumbnails;
    }

    public void setThumbnails(List<ThumbnailsItem> thumbnails) {
        this.thumbnails = thumbnails;
    }

    public static class ParentReference {
        private String id;

        public String getId() {
            return id;
        }

        public void setId(String id) {
            this.id = id;
        }
    }

    public static class File {
        private String mimeType;

        public String getMimeType() {
            return mimeType;
        }

        public void setMimeType(String mimeType) {
            this.mimeType = mimeType;
        }
    }

    public static class Folder {
        private int childCount;

        public int getChildCount() {
            return childCount;
        }

        public void setChildCount(int childCount) {
            this.childCount = childCount;
        }
    }

    public static class ThumbnailsItem {
        private OnedriveThumbnail medium;

        public OnedriveThumbnail getMedium() {
            return medium;
        }

        public void setMedium(OnedriveThumbnail medium) {
            this.medium = medium;
        }
    }
}
