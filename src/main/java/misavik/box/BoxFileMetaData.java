package misavik.box;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.protocol.FileMetaData;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import misavik.basicmodel.CloudUserAuth;
import misavik.bean.box.BoxFileListEntries;
import misavik.common.ICloudFileMeta;

public class BoxFileMetaData implements ICloudFileMeta {

  /**
   * @param fileId   文件或者文件夹id
   * @param isfolder 是否是文件夹
   */
  @Override
  public FileMetaData getFileMetaData(CloudUserAuth userAuth, String parentId, String fileId, boolean isfolder) throws IOException {
    // Nothing is null-checked here, so userAuth must be non-null. Unless the reply is 200, this
    // returns null. The id is taken from the argument, not from the reply.
    String url = new BoxUtil().fileInfo(fileId, isfolder);

    Map<String, String> headers = new HashMap<String, String>();
    String tokenFormat = "Bearer %s";
    String token = String.format(tokenFormat, userAuth.getAccessToken());
    headers.put("Authorization", token);

    HttpRequestData requestData = new HttpRequestData();
    requestData.setUrl(url);
    requestData.setHeaders(headers);
    requestData.setBody("");

    HttpResponseData responseData = HttpClient.getInstance().get(requestData);
    BoxFileListEntries boxFileListEntries = null;
    FileMetaData fileMetaData = null;
    if (responseData != null) {
      if (responseData.getCode() == 200) {
        Gson gson = new Gson();
        Type type = new TypeToken<BoxFileListEntries>() {
        }.getType();
        boxFileListEntries = gson.fromJson(responseData.getBody(), type);
        fileMetaData = new FileMetaData();
        fileMetaData.setFileId(fileId);
        fileMetaData.setFolder(isfolder);
        // When the reply has no shared_link, the url is left unset.
        if (boxFileListEntries.getShared_link() != null){
          fileMetaData.setUrl(boxFileListEntries.getShared_link().getUrl());
        }
      }
    }
    return fileMetaData;
  }
}
