/*
 * Lists one page of up to 100 non-trashed children of a Google Drive folder and maps each child
 * into a FileMetaData. The PageQuery is both input and output. On the way in, its file id picks
 * the folder and its next-page token, if set, picks the page. After parsing, it holds the new
 * token and a page-over flag for the next call. Callers page by calling pageList again with the
 * same PageQuery until the page-over flag is set. A missing body or an empty file list returns
 * null rather than an empty list.
 */
package misavik.googledrive;

import com.zenrivio.clientlib.ServerBase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpParametersUtil;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.protocol.FileMetaData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.PageQuery;
import misavik.bean.googledrive.GoogleDriveListData;
import misavik.bean.googledrive.GoogleFileItem;
import misavik.common.ICloudFileList;
import misavik.util.CloudCheckUtil;
import misavik.util.TextUtil;
import misavik.util.TimeUtil;

public class GoogleDriveList implements ICloudFileList {
    @Override
    public List<FileMetaData> pageList(CloudUserAuth cloudUserAuth, PageQuery pageQuery) throws IOException {
        HttpRequestData httpRequestData = new HttpRequestData();
        Map<String, String> queryParamsList = new HashMap<>();
        // Drive returns at most this many items per request; further items are reached through the
        // page token.
        queryParamsList.put("pageSize", "100");
        if (CloudCheckUtil.isCloudRoot(pageQuery.getFileId())) {
            queryParamsList.put("fields", "*");
            // The root query is supplied already percent-encoded, while the other branch builds
            // its query as plain text with the folder id inside single quotes.
            queryParamsList.put("q", "%27root%27%20in%20parents%20and%20trashed%20%3D%20false");
        } else {
            queryParamsList.put("fields", "*");
            queryParamsList.put("q", String.format("'%s' in parents and trashed = false", pageQuery.getFileId()));
        }

        // A token is sent only when it is non-empty; without one Drive returns the first page.
        if (!TextUtil.isEmpty(pageQuery.getNextPageToken())) {
            queryParamsList.put("pageToken", pageQuery.getNextPageToken());
        }

        String urlPram = HttpParametersUtil.wrapUlr(ServerBase.of("https://www.googleapis.com") + "/drive/v3/files", queryParamsList);

        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("Bearer %s", cloudUserAuth.getAccessToken()));
        httpRequestData.setHeaders(headers);
        httpRequestData.setUrl(urlPram);


        HttpResponseData httpResponseData = HttpClient.getInstance().get(httpRequestData);
        return fromJson(httpResponseData, pageQuery);
    }

    private List<FileMetaData> fromJson(HttpResponseData httpResponseData, PageQuery pageQuery) {
        String body = httpResponseData.getBody();
        if (TextUtil.isEmpty(body)) {
            return null;
        } else {
            Gson gson = new Gson();
            GoogleDriveListData googleDriveList = gson.fromJson(body, new TypeToken<GoogleDriveListData>() {
            }.getType());

            // A missing nextPageToken in the reply marks the last page. The token is copied even
            // when null, which clears the previous one.
            pageQuery.setPageOver(googleDriveList.getNextPageToken() == null);
            pageQuery.setNextPageToken(googleDriveList.getNextPageToken());
            List<GoogleFileItem> googleFileItems = googleDriveList.getFiles();
            // An empty page also clears the token and returns null instead of an empty list.
            if (googleFileItems == null || googleFileItems.size() == 0) {
                pageQuery.setNextPageToken(null);
                return null;
            }
            List<FileMetaData> fileMetaDataArrayList = new ArrayList<>();
            FileMetaData fileMetaData;
            for (GoogleFileItem fileItem : googleFileItems) {
                fileMetaData = new FileMetaData();
                fileMetaData.setFileName(fileItem.getName());
                fileMetaData.setFileId(fileItem.getId());
                fileMetaData.setSize(fileItem.getSize());
                fileMetaData.setMimeType(fileItem.getMimeType());
                fileMetaData.setThumbnailUrl(fileItem.getThumbnailLink());
                // Each item's parent id is the queried folder id as given, so for root it is the
                // caller's root id.
                fileMetaData.setParentId(pageQuery.getFileId());
                // createTime is filled from the modified time, not the created time.
                fileMetaData.setCreateTime(TimeUtil.UTCStringtODefaultString(fileItem.getModifiedTime()));
                // Only folders set the flag; other items keep FileMetaData's default.
                if ("application/vnd.google-apps.folder".equals(fileItem.getMimeType())) {
                    fileMetaData.setFolder(true);
                }
                fileMetaDataArrayList.add(fileMetaData);
            }
            return fileMetaDataArrayList;

        }

    }



}
