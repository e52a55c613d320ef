/*
 * Builds a CloudUser for the signed-in account by posting an empty body to the storage usage
 * endpoint, with the dsid saved at login in the query string. On a 200 reply it parses the storage
 * block and fills a CloudUserInfo whose display name and account both come from cloudUserAuth,
 * with total and used sizes in bytes. On any other status, or a null response, it returns null and
 * discards the CloudUser it started.
 */
package misavik.iclouddrive;

import com.zenrivio.clientlib.ServerBase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import misavik.basicmodel.CloudUser;
import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.CloudUserInfo;
import misavik.common.ICloudUser;

public class iCloudDriveUser implements ICloudUser {
    @Override
    public CloudUser cloudUser(CloudUserAuth cloudUserAuth) throws IOException {

        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setUrl(ServerBase.of("https://setup.icloud.com") + "/setup/ws/1/storageUsageInfo?clientBuildNumber=17AHotfix1&clientMas" +
                "teringNumber=17AHotfix1&dsid=" + iCloudDriveClientManager.getInstance().getDsId());

        Map<String, String> headerMaps = new HashMap<>();
        headerMaps.put("Origin", "https://www.icloud.com");
        httpRequestData.setHeaders(headerMaps);
        // The request is a POST with an empty body; its only inputs are the query parameters.
        httpRequestData.setBody("");
        HttpResponseData httpResponseData = iCloudDriveClientManager.getInstance().getiHttpClient().post(httpRequestData);

        CloudUser cloudUser = new CloudUser();
        cloudUser.setCloudUserAuth(cloudUserAuth);

        // The reply must contain a storageUsageInfo object, because its getters are called on the
        // parsed result without a null check.
        if(httpResponseData != null && httpResponseData.getCode() == 200){
            iCloudDriveStorageRespData iCloudDriveStorageRespData = new Gson().fromJson(httpResponseData.getBody(),
                    new TypeToken<iCloudDriveStorageRespData>() {}.getType());

            CloudUserInfo cloudUserInfo = new CloudUserInfo();
            cloudUserInfo.setDisplayName(cloudUserAuth.getAccount());
            cloudUserInfo.setUserAccount(cloudUserAuth.getAccount());
            // addTime is the local clock at the moment of this call, in epoch milliseconds, not a
            // value from the server.
            cloudUserInfo.setAddTime(System.currentTimeMillis());
            cloudUserInfo.setTotalSize(iCloudDriveStorageRespData.getStorageUsageInfo().getTotalStorageInBytes());
            cloudUserInfo.setUsedSize(iCloudDriveStorageRespData.getStorageUsageInfo().getUsedStorageInBytes());
            cloudUserInfo.setCloudTag(cloudUserAuth.getCloudTag());

            cloudUser.setCloudUserInfo(cloudUserInfo);
            return cloudUser;
        }
        return null;
    }
}
