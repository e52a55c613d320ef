/*
 * Contract for creating a folder called folderName inside targetId under the given authorization,
 * with the outcome returned as CloudRespData.
 */
package misavik.common;

import java.io.IOException;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;

public interface ICloudCreate {
    CloudRespData createFolder(CloudUserAuth cloudUserAuth, String folderName, String targetId) throws IOException;
}
