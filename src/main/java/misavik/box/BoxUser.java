/*
 * Fetches the Box account behind an access token and maps it into the app's CloudUser model. It
 * sends an authorized GET to the users/me URL from BoxUtil. On status 200 it copies quota, usage,
 * display name and login from the parsed BoxUserInfo, tags the record as box and stamps the
 * current time as the add time.
 */
package misavik.box;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import misavik.basicmodel.CloudUser;
import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.CloudUserInfo;
import misavik.bean.box.BoxUserInfo;
import misavik.common.CloudTag;
import misavik.common.ICloudUser;
import misavik.util.TextUtil;

public class BoxUser implements ICloudUser {
    @Override
    public CloudUser cloudUser(CloudUserAuth cloudUserAuth) throws IOException {
        // Only a missing auth or an empty token yields null; any other failure still returns a
        // CloudUser object.
        if(cloudUserAuth == null
                || TextUtil.isEmpty(cloudUserAuth.getAccessToken())) {
            return null;
        }
        BoxUtil boxUtil = new BoxUtil();
        String urlLink = boxUtil.userInfo();
        CloudUserInfo cloudUserInfo = new CloudUserInfo();
        CloudUser cloudUser = new CloudUser();
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization",String.format("Bearer %s", cloudUserAuth.getAccessToken()));

        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setUrl(urlLink);
        httpRequestData.setHeaders(headers);
        httpRequestData.setBody("null");
        HttpResponseData responseData = HttpClient.getInstance().get(httpRequestData);
        // With a null response the returned CloudUser is empty; with a non-200 response it carries
        // the auth but a blank CloudUserInfo.
        if (responseData != null) {
            if (responseData.getCode() == 200) {
                BoxUserInfo userInfo = new Gson().fromJson(responseData.getBody(), new TypeToken<BoxUserInfo>() {
                }.getType());
                cloudUserInfo.setTotalSize(userInfo.getSpace_amount());
                cloudUserInfo.setCloudTag(CloudTag.box);
                cloudUserInfo.setUsedSize(userInfo.getSpace_used());
                cloudUserInfo.setDisplayName(userInfo.getName());
                cloudUserInfo.setAddTime(System.currentTimeMillis());
                cloudUserInfo.setUserAccount(userInfo.getLogin());

            }
            cloudUser.setCloudUserAuth(cloudUserAuth);
            cloudUser.setCloudUserInfo(cloudUserInfo);
        }
        return cloudUser;
    }
}
