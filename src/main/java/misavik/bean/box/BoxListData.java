package misavik.bean.box;

import java.util.List;

/**
 * One page of folder items; offset is where this page starts.
 */
public class BoxListData {
    private List<BoxFileListEntries> entries;
    private int total_count;
    private int offset;

    public List<BoxFileListEntries> getEntries() {
        return entries;
    }

    public void setEntries(List<BoxFileListEntries> entries) {
        this.entries = entries;
    }

    public int getTotal_count() {
        return total_count;
    }

    public void setTotal_count(int total_count) {
        this.total_count = total_count;
    }

    public int getOffset() {
        return offset;
    }

    public void setOffset(int offset) {
        this.offset = offset;
    }
}
