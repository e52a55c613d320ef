/*
 * Reads the pCloud account behind a token through a GET to userinfo and wraps it as a CloudUser
 * whose CloudUserInfo holds quota, used space and the email as both display name and account.
 */
package misavik.pcloud;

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
import misavik.bean.pcloud.PcloudUserInfo;
import misavik.common.ICloudUser;
import misavik.util.TextUtil;

public class PcloudUser implements ICloudUser {
    @Override
    public CloudUser cloudUser(CloudUserAuth cloudUserAuth) throws IOException {
        // Null is returned without any request when auth or its token is missing.
        if (cloudUserAuth == null || TextUtil.isEmpty(cloudUserAuth.getAccessToken())) {
            return null;
        }
        String url = new PcloudUtil().userInfo();

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("Bearer %s", cloudUserAuth.getAccessToken()));
        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setUrl(url);
        httpRequestData.setHeaders(headers);
        // The body is the literal text "null", not an empty string or a null reference.
        httpRequestData.setBody("null");

        CloudUserInfo cloudUserInfo = new CloudUserInfo();
        CloudUser user = new CloudUser();
        HttpResponseData httpResponseData = HttpClient.getInstance().get(httpRequestData);

        // With a response present, auth and info are attached even when the code is not 200,
        // leaving the info blank; with no response the CloudUser comes back with neither set.
        if(httpResponseData != null) {
            if(httpResponseData.getCode() == 200) {
                Gson gson = new Gson();
                PcloudUserInfo pcloudUserInfo = gson.fromJson(httpResponseData.getBody(), new TypeToken<PcloudUserInfo>() {
                }.getType());
                cloudUserInfo.setTotalSize(pcloudUserInfo.getQuota());
                cloudUserInfo.setCloudTag("pcloud");
                cloudUserInfo.setUsedSize(pcloudUserInfo.getUsedquota());
                cloudUserInfo.setDisplayName(pcloudUserInfo.getEmail());
                // addTime is the local clock at this call in epoch milliseconds, not a value from
                // the server.
                cloudUserInfo.setAddTime(System.currentTimeMillis());
                cloudUserInfo.setUserAccount(pcloudUserInfo.getEmail());
            }
            user.setCloudUserAuth(cloudUserAuth);
            user.setCloudUserInfo(cloudUserInfo);
        }
        return user;
    }
}
