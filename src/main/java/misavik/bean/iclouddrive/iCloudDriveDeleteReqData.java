package misavik.bean.iclouddrive;

import java.util.List;

/**
 * Holds a list of iCloudDriveDeleteItem entries, kept by reference and null until set.
 */
public class iCloudDriveDeleteReqData {

    private List<iCloudDriveDeleteItem> items;

    public void setItems(List<iCloudDriveDeleteItem> items) {
        this.items = items;
    }

    public List<iCloudDriveDeleteItem> getItems() {
        return items;
    }

}
