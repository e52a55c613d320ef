/*
 * Lists the children of a OneDrive folder one page at a time. pageList builds the first-page URL
 * from the folder id and limit, or, when the PageQuery already holds a next-page token, requests
 * that token directly. fromJson then writes the service's next link back into the same PageQuery
 * and marks it over when no link comes back. Callers therefore keep passing the same PageQuery
 * until pageOver is true. buidFileMetaData turns each item into FileMetaData.
 */
package misavik.onedrive;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.protocol.FileMetaData;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.PageQuery;
import misavik.bean.onedrive.OnedriveFileItem;
import misavik.bean.onedrive.OnedriveListData;
import misavik.common.ICloudFileList;
import misavik.util.TextUtil;
import misavik.util.TimeUtil;

public class OnedriveList implements ICloudFileList {
    @Override
    public List<FileMetaData> pageList(CloudUserAuth cloudUserAuth, PageQuery pageQuery) throws IOException {
        if (cloudUserAuth == null || pageQuery == null) return null;
        if (TextUtil.isEmpty(cloudUserAuth.getAccessToken())) {
            return null;
        }
        String nextPageToken = pageQuery.getNextPageToken();
        // The token is the full next link from the previous page, so it replaces the built URL
        // entirely, limit included.
        String url = TextUtil.isEmpty(nextPageToken) ? new OnedriveUtil().getListUrl(pageQuery.getFileId(), pageQuery.getLimit()) : nextPageToken;
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("bearer %s", cloudUserAuth.getAccessToken()));
        HttpRequestData request = new HttpRequestData();
        request.setUrl(url);
        request.setHeaders(headers);
        HttpResponseData response = HttpClient.getInstance().get(request);
        List<FileMetaData> list = null;
        // With no response the result is null and the PageQuery is left as it was, so calling
        // again requests the same page.
        if (response != null) {
            list = fromJson(response, pageQuery);
        }
        return list;
    }

    /**
     * A folder is recognised by its folder facet. Mime type and thumbnail are filled only for
     * non-folders.
     */
    private FileMetaData buidFileMetaData(OnedriveFileItem onedriverFileItem) {
        FileMetaData fileMetaData = new FileMetaData();
        fileMetaData.setFileName(onedriverFileItem.getName());
        fileMetaData.setFileId(onedriverFileItem.getId());
        fileMetaData.setSize(onedriverFileItem.getSize());
        fileMetaData.setParentId(onedriverFileItem.getParentReference().getId());
        // createdDateTime arrives as a UTC string and is converted by TimeUtil.
        fileMetaData.setCreateTime(TimeUtil.UTCStringtODefaultString(onedriverFileItem.getCreatedDateTime()));
        if (onedriverFileItem.getFolder() != null) {
            fileMetaData.setFolder(true);
        } else {
            fileMetaData.setFolder(false);
            if (onedriverFileItem.getFile() != null) {
                fileMetaData.setMimeType(onedriverFileItem.getFile().getMimeType());
            }
            List<OnedriveFileItem.ThumbnailsItem> thumbnails = onedriverFileItem.getThumbnails();
            // The medium thumbnail of the first set is used here, while the single-item lookup
            // takes the small one.
            if (thumbnails != null && thumbnails.size() > 0 && thumbnails.get(0).getMedium() != null) {
                fileMetaData.setThumbnailUrl(thumbnails.get(0).getMedium().getUrl());
            }
        }
        return fileMetaData;
    }

    private List<FileMetaData> fromJson(HttpResponseData httpResponseData, PageQuery pageQuery) {
        String body = httpResponseData.getBody();

        if (TextUtil.isEmpty(body)) {
            return null;
        }
        Gson gson = new Gson();

        Type responseType = new TypeToken<OnedriveListData>() {
        }.getType();
        OnedriveListData listData = gson.fromJson(body, responseType);
        // Paging state is written before the items are checked; for example, a page with no next
        // link sets pageOver to true and stores a null token.
        pageQuery.setPageOver(listData.getNextLink() == null);
        pageQuery.setNextPageToken(listData.getNextLink());

        List<OnedriveFileItem> value = listData.getValue();
        // An empty or missing item list clears the token and returns null; pageOver keeps the
        // value set from the next link above.
        if (value == null || value.size() == 0) {
            pageQuery.setNextPageToken(null);
            return null;
        }
        List<FileMetaData> fileMetaDataList = new ArrayList<>();
        for (OnedriveFileItem onedriverFileItem : value) {
            fileMetaDataList.add(buidFileMetaData(onedriverFileItem));
        }
        return fileMetaDataList;
    }
}
