/*
 * Contract for moving an item as described by a CloudMoveConfig, with the outcome returned as
 * CloudRespData.
 */
package misavik.common;

import java.io.IOException;

import misavik.basicmodel.CloudMoveConfig;
import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;

public interface ICloudMove {
    CloudRespData move(CloudUserAuth cloudUserAuth, CloudMoveConfig cloudMoveConfig) throws IOException;
}
