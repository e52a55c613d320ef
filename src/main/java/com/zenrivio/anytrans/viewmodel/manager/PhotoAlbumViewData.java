/*
 * Holds one photo album row for display: its id, name, thumbnail, item count, parent node, a
 * selection flag and three permission flags.
 */
package com.zenrivio.anytrans.viewmodel.manager;

public class PhotoAlbumViewData {
    private String albumId;
    private String name;
    private String thumbnailUrl;
    private long count;
    private String parentNode;
    /**
     * Selection defaults to false, so a new album starts unselected.
     */
    private boolean select;
    /**
     * The permission flags are boxed Booleans that default to true. A caller that stores null and
     * then unboxes a getter result gets a NullPointerException.
     */
    private Boolean canDeleteBucket = true;
    private Boolean canDelete = true;
    private Boolean canImport = true;

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(String albumId) {
        this.albumId = albumId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Returns the boxed value, which is null if a caller stored null.
     */
    public Boolean getCanDeleteBucket() {
        return canDeleteBucket;
    }

    public void setCanDeleteBucket(Boolean canDeleteBucket) {
        this.canDeleteBucket = canDeleteBucket;
    }

    public Boolean getCanDelete() {
        return canDelete;
    }

    public void setCanDelete(Boolean canDelete) {
        this.canDelete = canDelete;
    }

    public Boolean getCanImport() {
        return canImport;
    }

    public void setCanImport(Boolean canImport) {
        this.canImport = canImport;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public String getParentNode() {
        return parentNode;
    }

    public void setParentNode(String parentNode) {
        this.parentNode = parentNode;
    }

    public boolean isSelect() {
        return select;
    }

    public void setSelect(boolean select) {
        this.select = select;
    }
}
