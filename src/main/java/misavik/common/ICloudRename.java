/*
 * Contract for renaming the item renameId to newName, where isFolder selects folder or file
 * handling.
 */
package misavik.common;

import java.io.IOException;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;

public interface ICloudRename {
    CloudRespData rename(CloudUserAuth cloudUserAuth, String renameId, String newName, boolean isFolder) throws IOException;
}
