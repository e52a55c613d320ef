package misavik.bean.onedrive;

import com.google.gson.annotations.SerializedName;
import java.util.List;

/**
 * One page of children; nextLink is the full URL of the next page, absent on the last one.
 */
public class OnedriveListData {
    private List<OnedriveFileItem> value;
    @SerializedName("@odata.nextLink")
    private String nextLink;

    public List<OnedriveFileItem> getValue() {
        return value;
    }

    public void setValue(List<OnedriveFileItem> value) {
        this.value = value;
    }

    public String getNextLink() {
        return nextLink;
    }

    public void setNextLink(String nextLink) {
        this.nextLink = nextLink;
    }
}
