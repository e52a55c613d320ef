/*
 * Lists one page of a Google Drive folder through the Drive v3 files endpoint. pageList builds a
 * query URL from the page query and sends an authenticated GET through the shared HttpClient. It
 * then hands the response to fromJson, which maps each returned item to a FileMetaData. PageQuery
 * is both input and output: its next-page token is read to request the following page and is
 * overwritten from the response. Callers pass the same PageQuery back in to walk a folder page by
 * page.
 */
package jp.daldalor.misavik.googledrive;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpParametersUtil;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.protocol.FileMetaData;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import jp.daldalor.misavik.basicmodel.CloudUserAuth;
import jp.daldalor.misavik.basicmodel.PageQuery;
import jp.daldalor.misavik.bean.googledrive.GoogleDriveListData;
import jp.daldalor.misavik.bean.googledrive.GoogleFileItem;
import jp.daldalor.misavik.common.ICloudFileList;
import jp.daldalor.misavik.util.CheckRoot;
import jp.daldalor.misavik.util.TextUtil;

public class GoogleDriveList implements ICloudFileList {
    @Override
    public List<FileMetaData> pageList(CloudUserAuth cloudUserAuth, PageQuery pageQuery) throws IOException {
        HttpRequestData requestData = new HttpRequestData();
        /*
         * pageSize	每个响应页面要返回的最大文件数。
         * fields	资源的部分格式
         * q	查询条件（已做 URL 编码）
         * */
        Map<String, String> param = new HashMap<>();
        // Each request asks for at most two entries; later entries are reached through the
        // returned next-page token.
        param.put("pageSize", "2");
        // Root aliases accepted by CheckRoot use the fixed root-parent filter; any other id is
        // substituted into the same filter template.
        if (CheckRoot.isCloudRoot(pageQuery.getFileId())) {
            param.put("fields", "nextPageToken%2C%20files%28id%2Ckind%2C%20name%2Csize%2CmimeType%29");
            param.put("q", "%27root%27%20in%20parents%20and%20trashed%20%3D%20false");
        } else {
            param.put("fields", "nextPageToken%2C%20files%28id%2Ckind%2C%20name%2Csize%2CmimeType%29") ;
            // The values are already percent-encoded, so the format string doubles each % to emit
            // it literally; fileId "abc" yields the root filter with abc in place of root.
            param.put("q", String.format("%%27%s%%27%%20in%%20parents%%20and%%20trashed%%20%%3D%%20false",pageQuery.getFileId()));
        }
        // Only a first-page request omits pageToken; fromJson stores the response's token back
        // into pageQuery for the next call.
        if (!TextUtil.isEmpty(pageQuery.getNextPageToken())){
            param.put("pageToken",pageQuery.getNextPageToken());
        }
        String url = HttpParametersUtil.wrapUlr("https://www.googleapis.com/drive/v3/files", param);

        Map<String, String> header = new HashMap<>();
        header.put("Authorization", String.format("Bearer %s", cloudUserAuth.getAccessToken()));
        requestData.setHeaders(header);
        requestData.setUrl(url);
        HttpResponseData responseData = HttpClient.getInstance().get(requestData);

        return fromJson(responseData,pageQuery);
    }
    /**
     * Parses the JSON body into FileMetaData and updates pageQuery's token as a side effect. It
     * returns null, never an empty list, for an empty body or an empty files array, so null marks
     * that there is no data.
     */
    private List<FileMetaData> fromJson(final HttpResponseData responseData,final PageQuery pageQuery) {
        final String body = responseData.getBody();
        if (TextUtil.isEmpty(body)) {
            return null;
        }
        Gson gson = new Gson();
        Type type = new TypeToken<GoogleDriveListData>() {
        }.getType();
        GoogleDriveListData googleDriveListData= gson.fromJson(body, type);
        // Set before the empty check, so when the JSON has no nextPageToken field the token
        // becomes null and a caller's paging loop ends.
        pageQuery.setNextPageToken(googleDriveListData.getNextPageToken());
        List<GoogleFileItem> googleFileItems = googleDriveListData.getFiles();
        // An empty page also clears the token, so a loop that runs until the token is empty stops
        // even if the server sent one.
        if (googleFileItems==null || googleFileItems.size()==0){
            // 没有更多数据
            pageQuery.setNextPageToken(null);
            return null;
        }
        List<FileMetaData> cloudFileItemList = new ArrayList<>();
        for (GoogleFileItem googleFileItem : googleFileItems) {
            FileMetaData fileMetaData =new FileMetaData();
            fileMetaData.setFileName(googleFileItem.getName());
            fileMetaData.setFileId(googleFileItem.getId());
            fileMetaData.setSize(googleFileItem.getSize());
            fileMetaData.setMime(googleFileItem.getMimeType());
            // Only this MIME type marks an entry as a folder; every other type keeps
            // FileMetaData's default folder flag.
            if ("application/vnd.google-apps.folder".equals(googleFileItem.getMimeType())){
                fileMetaData.setFolder(true);
            }
            cloudFileItemList.add(fileMetaData);
        }
        return cloudFileItemList;
    }
}
