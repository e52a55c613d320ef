/*
 * Contract that returns a share link string for fileId; unlike the other contracts here, it
 * declares no IOException.
 */
package misavik.common;

import misavik.basicmodel.CloudUserAuth;

public interface IShareLink {
    String getShareLink(CloudUserAuth userAuth, String fileId);
}
