package misavik.bean.iclouddrive;

import java.util.List;

/**
 * Holds a destination id and a list of iCloudDriveFile entries. It shares destinationDrivewsId
 * with iCloudDriveCreateReqData but lists iCloudDriveFile rather than iCloudDriveFolder. The list
 * stays null, not empty, until set.
 */
public class iCloudDriveCreateFolderRespData {
    private String destinationDrivewsId;//FOLDER::com.apple.CloudDocs::7FB11A1B-2E0F-4FC5-9A20-AAA5C19C062B
    private List<iCloudDriveFile> folders;

    public void setDestinationDrivewsId(String destinationDrivewsId) {
        this.destinationDrivewsId = destinationDrivewsId;
    }

    public String getDestinationDrivewsId() {
        return destinationDrivewsId;
    }

    public void setFolders(List<iCloudDriveFile> folders) {
        this.folders = folders;
    }

    public List<iCloudDriveFile> getFolders() {
        return folders;
    }

}
