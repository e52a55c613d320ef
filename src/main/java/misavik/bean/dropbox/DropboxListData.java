package misavik.bean.dropbox;

import java.util.List;

/**
 * One page of list_folder; cursor continues the listing while has_more is true.
 */
public class DropboxListData {
    private List<DropboxFileItem> entries;
    private String cursor;
    private boolean has_more;

    public List<DropboxFileItem> getEntries() {
        return entries;
    }

    public void setEntries(List<DropboxFileItem> entries) {
        this.entries = entries;
    }

    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public boolean isHas_more() {
        return has_more;
    }

    public void setHas_more(boolean has_more) {
        this.has_more = has_more;
    }
}
