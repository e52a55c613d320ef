/*
 * A bean describing one album bucket in a response: name, thumbnail URL, item count, album id and
 * parent node, plus three permission flags. No setter checks its input. Callers must copy the
 * values in and read them back out.
 */
package com.zenrivio.protocol;

public class BucketResponseData {
    private String name;
    /**
     * All three flags are Boolean wrappers that start as true, so a bucket counts as deletable and
     * importable until told otherwise. If a setter stores null, the getter returns null, and
     * unboxing that into a boolean throws NullPointerException.
     */
    private Boolean canDeleteBucket = true;
    private Boolean canDelete = true;
    private Boolean canImport = true;
    private String thumbnailUrl;
    /**
     * A primitive long, so an unset count reads as 0 rather than null.
     */
    private long count;
    private String albumId;
    private String parentNode;

    public String getName() {
        return name;
    }

    public void setName(final String name) {
        this.name = name;
    }

    public Boolean getCanDeleteBucket() {
        return canDeleteBucket;
    }

    public void setCanDeleteBucket(final Boolean canDeleteBucket) {
        this.canDeleteBucket = canDeleteBucket;
    }

    public Boolean getCanDelete() {
        return canDelete;
    }

    public void setCanDelete(final Boolean canDelete) {
        this.canDelete = canDelete;
    }

    public Boolean getCanImport() {
        return canImport;
    }

    public void setCanImport(final Boolean canImport) {
        this.canImport = canImport;
    }

    public String getThumbnailUrl() {
        return thumbnailUrl;
    }

    public void setThumbnailUrl(final String thumbnailUrl) {
        this.thumbnailUrl = thumbnailUrl;
    }

    public long getCount() {
        return count;
    }

    public void setCount(final long count) {
        this.count = count;
    }

    public String getAlbumId() {
        return albumId;
    }

    public void setAlbumId(final String albumId) {
        this.albumId = albumId;
    }

    public String getParentNode() {
        return parentNode;
    }

    public void setParentNode(final String parentNode) {
        this.parentNode = parentNode;
    }
}
