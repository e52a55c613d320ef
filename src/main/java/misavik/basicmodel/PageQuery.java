package misavik.basicmodel;

/**
 * Paging state of one folder listing. The list operations read fileId and the token and write
 * back the next token and pageOver.
 */
public class PageQuery {
    private  String nextPageToken;
    private  String fileId;
    /**
     * The page size is 500 unless setLimit changes it.
     */
    private int limit = 500;
    /**
     * True once the last page has been read.
     */
    private boolean pageOver;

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

    public boolean isPageOver() {
        return pageOver;
    }

    public void setPageOver(boolean pageOver) {
        this.pageOver = pageOver;
    }
}
