/*
 * Requests one page of a OneDrive folder's children through Microsoft Graph. pageList first checks
 * its inputs. It then uses the stored next-page token as the request URL when one exists, or
 * otherwise has OnedriveUtil build the first-page URL from the folder id and limit. The GET is
 * sent through the shared HttpClient with bearer and cache-disabling headers.
 */
package jp.daldalor.misavik.onedrive;

import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.protocol.FileMetaData;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.daldalor.misavik.basicmodel.CloudUserAuth;
import jp.daldalor.misavik.basicmodel.PageQuery;
import jp.daldalor.misavik.common.ICloudFileList;
import jp.daldalor.misavik.util.TextUtil;

public class OnedriveList implements ICloudFileList {
    @Override
    public List<FileMetaData> pageList(final CloudUserAuth cloudUserAuth, final PageQuery pageQuery) throws IOException {
        // A missing auth object, query or access token yields null before any request is sent.
        if (cloudUserAuth == null || pageQuery == null) {
            return null;
        }
        if (TextUtil.isEmpty(cloudUserAuth.getAccessToken())) {
            return null;
        }
        // 下一页的令牌即为完整的下一页地址
        String listurl = pageQuery.getNextPageToken();
        // A stored token bypasses fileId and limit entirely; they matter only for the first page.
        if (TextUtil.isEmpty(listurl)) {
            listurl = new OnedriveUtil().getListUrl(pageQuery.getFileId(), pageQuery.getLimit());
        }
        Map<String, String> httpHeader = new HashMap<>();
        httpHeader.put("SdkVersion", "Graph-dotnet-1.6.2");
        httpHeader.put("Authorization", String.format("bearer %s", cloudUserAuth.getAccessToken()));
        httpHeader.put("SampleID", "uwp-csharp-connect-sample");
        // Asks caches not to store or reuse responses, so each page reflects current folder
        // contents.
        httpHeader.put("Cache-Control", "no-store, no-cache");

        HttpRequestData httpRequestData = new HttpRequestData();
        httpRequestData.setUrl(listurl);
        httpRequestData.setHeaders(httpHeader);
        HttpClient.getInstance().get(httpRequestData);
        return null;
    }
}
