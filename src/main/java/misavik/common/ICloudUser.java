/*
 * Contract that resolves an authorization into a CloudUser; BoxUser implements it.
 */
package misavik.common;

import java.io.IOException;

import misavik.basicmodel.CloudUser;
import misavik.basicmodel.CloudUserAuth;

public interface ICloudUser {

    CloudUser cloudUser(CloudUserAuth cloudUserAuth) throws IOException;
}
