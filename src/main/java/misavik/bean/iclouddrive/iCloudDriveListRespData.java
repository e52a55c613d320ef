package misavik.bean.iclouddrive;

import java.util.List;

/**
 * One folder of a retrieveItemDetailsInFolders reply.
 */
public class iCloudDriveListRespData {
    private List<iCloudFileMetaDataItems> items;

    public List<iCloudFileMetaDataItems> getItems() {
        return items;
    }

    public void setItems(List<iCloudFileMetaDataItems> items) {
        this.items = items;
    }
}
