/*
 * Lists one page of a Box folder and maps each entry to FileMetaData, with PageQuery carrying the
 * paging state between calls. pageList first normalises the query, then sends a bearer-token GET
 * built by BoxUtil. On a 200 reply it hands the body to fromJson, which advances or ends the page
 * token and converts entries through buidFileMetaData. The token is a numeric offset kept as a
 * string, so callers repeat pageList with the same PageQuery until it reports page over.
 */
package misavik.box;

import com.zenrivio.clientlib.ServerBase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.protocol.FileMetaData;

import java.io.IOException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import misavik.basicmodel.CloudUserAuth;
import misavik.basicmodel.PageQuery;
import misavik.bean.box.BoxFileListEntries;
import misavik.bean.box.BoxListData;
import misavik.common.ICloudFileList;
import misavik.util.CloudCheckUtil;
import misavik.util.TextUtil;
import misavik.util.TimeUtil;

public class BoxList implements ICloudFileList {
  @Override
  public List<FileMetaData> pageList(CloudUserAuth userAuth, PageQuery pageQuery) throws IOException, ParseException {
    List<FileMetaData> fileMetaDataList = null;
    // A missing auth, query or token returns null, and so does a null or non-200 reply.
    if (userAuth == null || pageQuery == null || TextUtil.isEmpty(userAuth.getAccessToken())) {
      return fileMetaDataList;
    }

    // An empty token means the first page at offset 0. fromJson relies on the token being numeric
    // when it calls Integer.parseInt.
    if (TextUtil.isEmpty(pageQuery.getNextPageToken())) {
      pageQuery.setNextPageToken("0");
    }
    // Root aliases become "0", Box's root folder id. The caller's query object is changed in
    // place, so it sees the rewritten values.
    if (CloudCheckUtil.isCloudRoot(pageQuery.getFileId())) {
      pageQuery.setFileId("0");
    }

    String url = new BoxUtil().listUrl(pageQuery.getFileId(), pageQuery.getLimit(), pageQuery.getNextPageToken());

    Map<String, String> headers = new HashMap<String, String>();
    String tokenFormat = "Bearer %s";
    String token = String.format(tokenFormat, userAuth.getAccessToken());
    headers.put("Authorization", token);

    HttpRequestData requestData = new HttpRequestData();
    requestData.setUrl(url);
    requestData.setHeaders(headers);
    requestData.setBody("");

    HttpResponseData responseData = HttpClient.getInstance().get(requestData);
    if (responseData != null && responseData.getCode() == 200) {
      fileMetaDataList = fromJson(responseData, pageQuery, userAuth);
    }
    return fileMetaDataList;
  }

  private List<FileMetaData> fromJson(HttpResponseData responseData, PageQuery query, CloudUserAuth userAuth) throws IOException {
    String body = responseData.getBody();
    // An empty body returns null and leaves the page token unchanged.
    if (TextUtil.isEmpty(body)) {
      return null;
    }

    Gson gson = new Gson();
    Type type = new TypeToken<BoxListData>() {
    }.getType();
    BoxListData boxListData = gson.fromJson(body, type);
    // Paging ends once this page's entries plus the requested offset reach total_count. Example:
    // offset 200 with 50 entries out of 250 gives 250 >= 250, so pageOver is set and the token is
    // cleared. Offset 0 with 100 of 250 entries takes the else branch instead.
    if (boxListData.getEntries().size() + Integer.parseInt(query.getNextPageToken()) >= boxListData.getTotal_count()) {
      query.setPageOver(true);
      query.setNextPageToken("");
    } else {
      // Otherwise the token becomes the offset of the next page: the reply's offset is where this
      // page started, so the entries read are added to it.
      query.setNextPageToken(String.valueOf(boxListData.getOffset() + boxListData.getEntries().size()));
    }

    List<BoxFileListEntries> boxFileListEntries = boxListData.getEntries();
    List<FileMetaData> fileMetaDataList = new ArrayList<>();
    for (BoxFileListEntries boxFileListEntrie : boxFileListEntries) {
      fileMetaDataList.add(buidFileMetaData(boxFileListEntrie, userAuth));
    }
    return fileMetaDataList;
  }

  /**
   * Copies the name, id, size and parent id from the entry and converts created_at from UTC
   * through TimeUtil. The entry is marked as a folder only when its type equals "folder" exactly.
   */
  private FileMetaData buidFileMetaData(BoxFileListEntries fileListEntries, CloudUserAuth userAuth) throws IOException {
    FileMetaData fileMetaData = new FileMetaData();
    fileMetaData.setFileName(fileListEntries.getName());
    fileMetaData.setFileId(fileListEntries.getId());
    fileMetaData.setSize(fileListEntries.getSize());
    fileMetaData.setCreateTime(TimeUtil.UTC2Local(fileListEntries.getCreated_at()));
    if (fileListEntries.getType().equals("folder")) {
      fileMetaData.setFolder(true);
    } else {
      fileMetaData.setFolder(false);
    }
    fileMetaData.setParentId(fileListEntries.getParent().getId());
    return fileMetaData;
  }

  /**
   * 拿到新的一份BoxFileListEntries
   * @param userAuth 用于get下载用户的access token
   * @param fileId 文件的id 用于确定某一个文件
   * @return 返回文件的相关信息
   */
  public BoxFileListEntries getSharedLinkEntry(CloudUserAuth userAuth, String fileId) {
    // A PUT that sets shared_link access to open; the fields query asks Box to include shared_link
    // in the reply.
    String url = String.format(ServerBase.of("https://api.box.com") + "/2.0/files/%s?fields=shared_link", fileId);

    // Returned when the PUT throws or the reply is not 200, so those paths never give null. An
    // IOException is only printed.
    BoxFileListEntries responseData = new BoxFileListEntries();
    Map<String, String> headers = new HashMap<String, String>();
    String tokenFormat = "Bearer %s";
    String token = String.format(tokenFormat, userAuth.getAccessToken());
    headers.put("Authorization", token);

    HttpRequestData requestData = new HttpRequestData();
    requestData.setUrl(url);
    requestData.setHeaders(headers);
    requestData.setBody("{\"shared_link\": {\"access\": \"open\"}}");

    HttpResponseData httpResponseData = null;
    try {
      httpResponseData = HttpClient.getInstance().put(requestData);
      if (httpResponseData != null) {
        if (httpResponseData.getCode() == 200) {
          Gson gson = new Gson();
          Type type = new TypeToken<BoxFileListEntries>() {
          }.getType();
          responseData = gson.fromJson(httpResponseData.getBody(), type);
        }
      }

    } catch (IOException e) {
      e.printStackTrace();
    }
    return responseData;
  }
}
