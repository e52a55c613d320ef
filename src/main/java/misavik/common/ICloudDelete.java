/*
 * Contract for deleting the item deleteItem, where isFolder chooses folder or file handling, with
 * the outcome returned as CloudRespData.
 */
package misavik.common;

import java.io.IOException;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;

public interface ICloudDelete {
    CloudRespData delete(CloudUserAuth cloudUserAuth, String deleteItem, boolean isFolder) throws IOException;

}
