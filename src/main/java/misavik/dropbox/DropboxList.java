/*
 * Lists one page of a Dropbox folder, starting either from a path or from a cursor, and maps each
 * returned entry to a FileMetaData. The PageQuery is both input and output. pageList reads its
 * file id, limit and next-page token, and fromJson writes back the next cursor and the page-over
 * flag. Callers therefore pass the same PageQuery on each call to walk through all pages. Null is
 * returned for invalid input, a failed request, an empty body or an empty page.
 */
package misavik.dropbox;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.protocol.FileMetaData;

import java.io.IOException;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.PageQuery;
import misavik.bean.dropbox.DropboxFileItem;
import misavik.bean.dropbox.DropboxListData;
import misavik.common.ICloudFileList;
import misavik.util.CloudCheckUtil;
import misavik.util.TextUtil;
import misavik.util.TimeUtil;

public class DropboxList implements ICloudFileList {

    @Override
    public List<FileMetaData> pageList(CloudUserAuth userAuth, PageQuery page) throws IOException, ParseException {
        if (userAuth == null || page == null || TextUtil.isEmpty(userAuth.getAccessToken())) {
            return null;
        }
        List<FileMetaData> result = null;
        String url;
        String data;
        String next = page.getNextPageToken();
        DropboxUtil util = new DropboxUtil();
        // With a token, the continue URL is used and only the cursor is sent; path and limit are
        // not sent again.
        if (!TextUtil.isEmpty(next)) {
            // continue listing from the cursor of the previous page
            url = util.getListUrl(true);
            data = String.format("{\"cursor\":\"%s\"}", next);
        } else {
            url = util.getListUrl(false);
            if (CloudCheckUtil.isCloudRoot(page.getFileId())) {
                // The root is sent as the empty path. This also overwrites the caller's PageQuery
                // file id.
                page.setFileId("");
            }
            // limit is formatted with %s, so it appears unquoted as a JSON number.
            data = String.format("{\"path\":\"%s\",\"recursive\":false,\"include_media_info\":false,\"include_deleted\":false,\"include_has_explicit_shared_members\":false,\"include_mounted_folders\":true,\"limit\":%s}",
                    TextUtil.ZHToUnicode(page.getFileId()), page.getLimit());
        }
        Map<String, String> headers = new HashMap<>();
        headers.put("Authorization", String.format("Bearer %s", userAuth.getAccessToken()));
        HttpRequestData reqParam = new HttpRequestData();
        reqParam.setUrl(url);
        reqParam.setHeaders(headers);
        reqParam.setBody(data);
        HttpResponseData response = HttpClient.getInstance().post(reqParam);
        if (response != null && response.getCode() == 200) {
            result = fromJson(response, page);
        }
        return result;
    }

    private List<FileMetaData> fromJson(HttpResponseData respData, PageQuery page) throws ParseException {
        String body = respData.getBody();
        if (TextUtil.isEmpty(body)) {
            return null;
        }
        Gson gson = new Gson();
        DropboxListData listData = gson.fromJson(body, new TypeToken<DropboxListData>() {
        }.getType());
        // The cursor is stored only when more entries remain. When has_more is false the previous
        // token stays in page, so pageOver is what marks the last page.
        if (listData.isHas_more()) {
            page.setNextPageToken(listData.getCursor());
        }
        page.setPageOver(!listData.isHas_more());
        List<DropboxFileItem> list = listData.getEntries();
        // An empty entry list clears the token and returns null, even if has_more was true.
        if (list == null || list.size() == 0) {
            page.setNextPageToken(null);
            return null;
        }
        List<FileMetaData> result = new ArrayList<>();
        for (DropboxFileItem file : list) {
            result.add(buidFileMetaData(file));
        }
        return result;
    }


    private FileMetaData buidFileMetaData(DropboxFileItem fileItem) {
        FileMetaData fileData = new FileMetaData();
        fileData.setFileName(fileItem.getName());
        // fileId is path_display with at most one trailing '/' removed.
        fileData.setFileId(RemoveLastCharacters(fileItem.getPath_display()));
        fileData.setSize(fileItem.getSize());
        // The server-modified time goes through TimeUtil.UTC2Local and is stored as the create
        // time.
        fileData.setCreateTime(TimeUtil.UTC2Local(fileItem.getServer_modified()));
        if (fileItem.getTag().equals("folder")) {
            fileData.setFolder(true);
        } else {
            fileData.setFolder(false);
        }
        // For "/docs/a.txt" the name is "a.txt" and the parent is "/docs/", trimmed to "/docs".
        // For "/a.txt" the parent is "/", which stays "/" because single-character strings are
        // kept.
        String filepath = fileItem.getPath_display();
        String name = filepath.substring(filepath.lastIndexOf('/') + 1);
        String parentId = filepath.substring(0, filepath.lastIndexOf(name));
        parentId = RemoveLastCharacters(parentId);
        fileData.setParentId(parentId);
        return fileData;
    }

    /**
     * Null or empty input gives "", and a lone "/" is kept. Otherwise one trailing '/' is dropped,
     * so "/docs/" becomes "/docs" and "/docs" is returned as is.
     */
    private String RemoveLastCharacters(String str) {
        if (TextUtil.isEmpty(str)) {
            return "";
        }
        if (str.length() == 1) {
            return str;
        }
        if (str.endsWith("/")) {
            return str.substring(0, str.length() - 1);
        }
        return str;
    }
}
