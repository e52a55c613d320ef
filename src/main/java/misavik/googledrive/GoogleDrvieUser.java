/*
 * Fetches the signed-in account's profile and storage quota from the Drive about endpoint and maps
 * them into a CloudUser that keeps the same auth object it was called with. cloudUser builds and
 * sends the GET request. fromJson turns the body into the shared CloudUser model, tagged
 * "googledrive" and stamped with the time of the lookup.
 */
package misavik.googledrive;

import com.zenrivio.clientlib.ServerBase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpParametersUtil;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import misavik.basicmodel.CloudUser;
import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.CloudUserInfo;
import misavik.bean.googledrive.GoogleDriveUserData;
import misavik.common.ICloudUser;
import misavik.util.TextUtil;

public class GoogleDrvieUser implements ICloudUser {
    @Override
    public CloudUser cloudUser(CloudUserAuth cloudUserAuth) throws IOException {
        HttpRequestData requestData = new HttpRequestData();
        Map<String, String> params = new HashMap<>();
        // Only the user and storageQuota fields are requested, which are exactly the two parts
        // fromJson reads.
        params.put("fields", "user,storageQuota");
        String url = HttpParametersUtil.wrapUlr(ServerBase.of("https://www.googleapis.com") + "/drive/v3/about", params);
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("Bearer %s", cloudUserAuth.getAccessToken()));
        requestData.setHeaders(headers);
        requestData.setUrl(url);
        HttpResponseData responseData = HttpClient.getInstance().get(requestData);
        return fromJson(responseData, cloudUserAuth);
    }


    /**
     * Returns null when the body is empty or parses to null. Otherwise it reads email, display
     * name, quota limit and usage, and it needs both user and storageQuota to be present in the
     * parsed data.
     */
    private CloudUser fromJson(HttpResponseData httpResponseData, CloudUserAuth cloudUserAuth) {
        String json = httpResponseData.getBody();
        if (TextUtil.isEmpty(json)) {
            return null;
        }

        Gson gson = new Gson();
        GoogleDriveUserData googleDriveUserData = gson.fromJson(json, new TypeToken<GoogleDriveUserData>() {
        }.getType());
        if (googleDriveUserData == null) {
            return null;
        }
        CloudUser cloudUser = new CloudUser();
        cloudUser.setCloudUserAuth(cloudUserAuth);
        CloudUserInfo cloudUserInfo = new CloudUserInfo();
        cloudUserInfo.setCloudTag("googledrive");
        cloudUserInfo.setUserAccount(googleDriveUserData.getUser().getEmailAddress());
        cloudUserInfo.setDisplayName(googleDriveUserData.getUser().getDisplayName());
        cloudUserInfo.setTotalSize(googleDriveUserData.getStorageQuota().getLimit());
        cloudUserInfo.setUsedSize(googleDriveUserData.getStorageQuota().getUsage());
        // The add time comes from the local clock at the moment of this lookup, in epoch
        // milliseconds, and not from the service.
        cloudUserInfo.setAddTime(System.currentTimeMillis());
        cloudUser.setCloudUserInfo(cloudUserInfo);

        return cloudUser;
    }
}
