/*
 * Carries a list of iCloudItems through a plain setter and getter pair.
 */
package misavik.bean.iclouddrive;

import java.util.List;

public class iCloudListReqData {
   private List<iCloudItems> items;

    public void setItems(List<iCloudItems> items) {
        this.items = items;
    }

    public List<iCloudItems> getItems() {
        return items;
    }

}
