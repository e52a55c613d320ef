/*
 * Builds a CloudUser for a OneDrive account from its access token by making two authorized GET
 * requests, one for the user profile and one for the drive quota, and merging both results into a
 * single CloudUserInfo. Each response body is parsed with Gson into a bean. A null response or an
 * empty body leaves that part of the info unset, so the result can carry the account without
 * sizes, or the reverse. The auth object passed in is attached to the result as given.
 */
package misavik.onedrive;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import misavik.basicmodel.CloudUser;
import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.CloudUserInfo;
import misavik.bean.onedrive.OnedriveQuotaInfo;
import misavik.bean.onedrive.OnedriveUserInfo;
import misavik.common.ICloudUser;
import misavik.util.TextUtil;

public class OneDriveUser implements ICloudUser {
    @Override
    public CloudUser cloudUser(CloudUserAuth cloudUserAuth) throws IOException {
        // Without a token no request is made, and the caller gets null rather than an empty user.
        if (cloudUserAuth == null || TextUtil.isEmpty(cloudUserAuth.getAccessToken())) {
            return null;
        }
        CloudUser cloudUser = new CloudUser();
        CloudUserInfo cloudUserInfo = new CloudUserInfo();
        OnedriveUtil onedriveUtil = new OnedriveUtil();
        String url = onedriveUtil.getUserInfoUrl();
        Map<String, String> headers = new HashMap<>();
        // The token is sent as a bearer credential; the quota request below builds the same header
        // again.
        headers.put("Authorization", String.format("bearer %s", cloudUserAuth.getAccessToken()));
        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setUrl(url);
        httpRequestData.setHeaders(headers);
        HttpResponseData response = HttpClient.getInstance().get(httpRequestData);
        if (response != null) {
            OnedriveUserInfo onedriveUserInfo = fromJsonUserInfo(response);
            if (onedriveUserInfo != null) {
                // An account with no mail address falls back to the principal name, so the account
                // field is filled whenever the profile body parses.
                if (TextUtil.isEmpty(onedriveUserInfo.getMail())) {

                    cloudUserInfo.setUserAccount(onedriveUserInfo.getUserPrincipalName());
                } else {
                    cloudUserInfo.setUserAccount(onedriveUserInfo.getMail());
                }
            }
        }

        String quotaUrl = onedriveUtil.getQuotaUrl();
        Map<String, String> quotaHeaders = new HashMap<>();
        quotaHeaders.put("Authorization", String.format("bearer %s", cloudUserAuth.getAccessToken()));
        HttpRequestData quotaRequest = new HttpRequestData();
        quotaRequest.setUrl(quotaUrl);
        quotaRequest.setHeaders(headers);
        quotaRequest.setUrl(quotaUrl);
        quotaRequest.setHeaders(quotaHeaders);
        HttpResponseData httpResponseData = HttpClient.getInstance().get(quotaRequest);
        if (httpResponseData != null) {
            OnedriveQuotaInfo quotaInfo = fromJsonQuotaInfo(httpResponseData);
            // The cloud tag, sizes, display name and add time are set only when the quota body
            // parses. The add time is the local clock in milliseconds at lookup, not a value from
            // the service.
            if (quotaInfo != null) {
                cloudUserInfo.setTotalSize(quotaInfo.getQuota().getTotal());
                cloudUserInfo.setCloudTag("onedrive");
                cloudUserInfo.setUsedSize(quotaInfo.getQuota().getUsed());
                cloudUserInfo.setDisplayName(quotaInfo.getOwner().getUser().getDisplayName());
                cloudUserInfo.setAddTime(System.currentTimeMillis());
            }
        }

        cloudUser.setCloudUserInfo(cloudUserInfo);
        cloudUser.setCloudUserAuth(cloudUserAuth);
        return cloudUser;
    }

    /**
     * Returns null for an empty body so cloudUser can skip the profile fields; otherwise Gson maps
     * matching JSON keys onto the bean.
     */
    private OnedriveUserInfo fromJsonUserInfo(HttpResponseData httpResponseData) {
        String body = httpResponseData.getBody();
        if (TextUtil.isEmpty(body)) {
            return null;
        }
        Gson gson = new Gson();
        Type responseType = new TypeToken<OnedriveUserInfo>() {
        }.getType();
        return gson.fromJson(body, responseType);
    }

    /**
     * Parses the same way as fromJsonUserInfo, but into the quota bean read by the second half of
     * cloudUser.
     */
    private OnedriveQuotaInfo fromJsonQuotaInfo(HttpResponseData httpResponseData) {
        String body = httpResponseData.getBody();
        if (TextUtil.isEmpty(body)) {
            return null;
        }
        Gson gson = new Gson();
        Type responseType = new TypeToken<OnedriveQuotaInfo>() {
        }.getType();
        return gson.fromJson(body, responseType);
    }
}
