/*
 * Builds a CloudUser for a Dropbox access token by making two authorized POST calls in turn. The
 * first asks for the current account, whose email and display name fill the CloudUserInfo. The
 * second asks for space usage, which fills the used and total sizes. The two calls are
 * independent: if either one gets a null reply, a non-200 status or an empty body, only its half
 * of the info stays unset. The CloudUser is still returned with the given auth attached, and only
 * a null auth or an empty token yields null. Gson maps each reply onto a Dropbox bean type.
 */
package misavik.dropbox;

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
import misavik.bean.dropbox.DropboxQuotaInfo;
import misavik.bean.dropbox.DropboxUserInfo;
import misavik.common.ICloudUser;
import misavik.util.TextUtil;

public class DropboxUser implements ICloudUser {

    @Override
    public CloudUser cloudUser(CloudUserAuth cloudUserAuth) throws IOException {
        // Without a token neither call can be authorized, so the method returns null rather than
        // an empty CloudUser.
        if (cloudUserAuth == null || TextUtil.isEmpty(cloudUserAuth.getAccessToken())) {
            return null;
        }

        CloudUser cloudUser = new CloudUser();
        CloudUserInfo cloudUserInfo = new CloudUserInfo();

        DropboxUtil dropboxUtil = new DropboxUtil();
        String url = dropboxUtil.getUserInfoUrl();
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("Bearer %s", cloudUserAuth.getAccessToken()));
        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setUrl(url);
        httpRequestData.setHeaders(headers);
        // The body is the four-character JSON literal null, because these endpoints take no
        // arguments.
        httpRequestData.setBody("null");
        HttpResponseData httpResponseData = HttpClient.getInstance().post(httpRequestData);
        // Only a 200 reply is parsed. On any other status the account fields stay unset and the
        // method still goes on to the quota call.
        if (httpResponseData != null && httpResponseData.getCode() == 200) {
            DropboxUserInfo dropboxUserInfo = fromJsonUserInfo(httpResponseData);
            if (dropboxUserInfo != null) {
                cloudUserInfo.setUserAccount(dropboxUserInfo.getEmail());
                cloudUserInfo.setDisplayName(dropboxUserInfo.getName().getDisplay_name());
                // The cloud tag is set only when the account reply parsed, so a failed first call
                // leaves it empty.
                cloudUserInfo.setCloudTag("dropbox");
            }
        }

        // The quota request uses the same token but gets fresh header and request objects.
        url = dropboxUtil.getQuotaUrl();
        headers = new HashMap<>();
        headers.put("Authorization", String.format("Bearer %s", cloudUserAuth.getAccessToken()));
        httpRequestData = new HttpRequestData();
        httpRequestData.setUrl(url);
        httpRequestData.setHeaders(headers);
        httpRequestData.setUrl(url);
        httpRequestData.setHeaders(headers);
        httpRequestData.setBody("null");
        httpResponseData = HttpClient.getInstance().post(httpRequestData);
        if (httpResponseData != null && httpResponseData.getCode() == 200) {
            DropboxQuotaInfo dropboxQuotaInfo = fromJsonQuotaInfo(httpResponseData);
            if (dropboxQuotaInfo != null) {
                cloudUserInfo.setUsedSize(dropboxQuotaInfo.getUsed());
                // The used size comes from the top level of the reply, while the total comes from
                // its nested allocation object.
                cloudUserInfo.setTotalSize(dropboxQuotaInfo.getAllocation().getAllocated());
            }
        }

        cloudUser.setCloudUserInfo(cloudUserInfo);
        cloudUser.setCloudUserAuth(cloudUserAuth);
        return cloudUser;
    }


    /**
     * Returns null for an empty body, so the caller skips filling the fields; otherwise Gson maps
     * the JSON onto DropboxUserInfo.
     */
    private DropboxUserInfo fromJsonUserInfo(HttpResponseData httpResponseData) {
        String body = httpResponseData.getBody();
        if (TextUtil.isEmpty(body)) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(body, new TypeToken<DropboxUserInfo>() {
        }.getType());

    }


    /**
     * Parses the same way as fromJsonUserInfo, but into the space-usage shape.
     */
    private DropboxQuotaInfo fromJsonQuotaInfo(HttpResponseData httpResponseData) {
        String body = httpResponseData.getBody();
        if (TextUtil.isEmpty(body)) {
            return null;
        }
        Gson gson = new Gson();
        return gson.fromJson(body, new TypeToken<DropboxQuotaInfo>() {
        }.getType());

    }
}
