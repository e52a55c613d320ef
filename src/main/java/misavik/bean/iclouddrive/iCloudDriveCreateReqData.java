package misavik.bean.iclouddrive;

import java.util.List;

/**
 * Holds a destination id and a list of iCloudDriveFolder entries. The setter keeps the caller's
 * list itself, so later edits to that list show through getFolders.
 */
public class iCloudDriveCreateReqData {
    private String destinationDrivewsId;//FOLDER::com.apple.CloudDocs::80AB0117-22FA-4BB5-AF5F-93B50D21F208
    private List<iCloudDriveFolder> folders;

    public void setDestinationDrivewsId(String destinationDrivewsId) {
        this.destinationDrivewsId = destinationDrivewsId;
    }

    public String getDestinationDrivewsId() {
        return destinationDrivewsId;
    }

    public void setFolders(List<iCloudDriveFolder> folders) {
        this.folders = folders;
    }

    public List<iCloudDriveFolder> getFolders() {
        return folders;
    }

}
