/*
 * Mutable set of paging parameters for a listing request: a next-page token, a file id and a page
 * size limit.
 */
package jp.daldalor.misavik.basicmodel;

public class PageQuery {
    private  String nextPageToken;
    private  String fileId;
    /**
     * Defaults to 500 until setLimit is called. The setter accepts any int, with no range check.
     */
    private int limit = 500;

    public String getNextPageToken() {
        return nextPageToken;
    }

    public void setNextPageToken(String nextPageToken) {
        this.nextPageToken = nextPageToken;
    }

    public String getFileId() {
        return fileId;
    }

    public void setFileId(String fileId) {
        this.fileId = fileId;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }
}
