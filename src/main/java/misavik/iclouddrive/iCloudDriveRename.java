/*
 * Fills the rename interface for this drive, but rename sends no request and returns null for
 * every file or folder.
 */
package misavik.iclouddrive;

import java.io.IOException;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.common.ICloudRename;

public class iCloudDriveRename implements ICloudRename {
    @Override
    public CloudRespData rename(CloudUserAuth cloudUserAuth, String fileId, String newName, boolean isFolder) throws IOException {
        return null;
    }
}
