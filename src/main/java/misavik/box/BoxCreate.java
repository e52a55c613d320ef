/*
 * Creates a Box folder under a parent by POSTing a JSON body with a bearer token, then turns a 201
 * reply into a CloudRespData carrying FileMetaData for the new folder. The folder id comes from
 * the parsed BoxRespCreateData. The name and parent are echoed from the input, and the creation
 * time is the local clock when the reply arrives.
 */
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

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.bean.box.BoxRespCreateData;
import misavik.common.ICloudCreate;
import misavik.util.CloudCheckUtil;
import misavik.util.TextUtil;

/**
 * @Description 创建文件夹
 */
public class BoxCreate implements ICloudCreate {
  @Override
  public CloudRespData createFolder(CloudUserAuth userAuth, String folderName, String parentId)
          throws IOException {

    // A missing auth, token or name returns null rather than a response object, so callers must
    // check for null as well as for success.
    if (userAuth == null || TextUtil.isEmpty(userAuth.getAccessToken()) || TextUtil.isEmpty(folderName)) {
      return null;
    }
    String url = new BoxUtil().createUrl();
    // Root aliases accepted by isCloudRoot become "0", Box's root folder id; the rewritten value
    // is also what goes into the returned parent id.
    if (CloudCheckUtil.isCloudRoot(parentId)) {
      parentId = "0";
    }
    String bodyFormat = "{\"name\":%s,\"parent\":{\"id\":\"%s\"}}";
    // Gson escapes quotes and backslashes in the name and adds the surrounding quotes, which is
    // why the format has none around the first %s; parentId goes in raw between literal quotes.
    String body = String.format(bodyFormat, new Gson().toJson(folderName), parentId);

    Map<String, String> headers = new HashMap<String, String>();
    String tokenFormat = "Bearer %s";
    String token = String.format(tokenFormat, userAuth.getAccessToken());
    headers.put("Authorization", token);

    HttpRequestData requestData = new HttpRequestData();
    requestData.setUrl(url);
    requestData.setHeaders(headers);
    requestData.setBody(body);

    HttpResponseData responseData;
    responseData = HttpClient.getInstance().post(requestData);
    CloudRespData respData = new CloudRespData();
    // A null reply from the client returns respData with neither success nor body set.
    if (responseData != null) {
      if (responseData.getCode() == 201) {
        FileMetaData fileMetaData = new FileMetaData();
        Gson gson = new Gson();
        Type type = new TypeToken<BoxRespCreateData>() {
        }.getType();
        BoxRespCreateData createRespData = gson.fromJson(responseData.getBody(), type);
        long currentTimeMillis = System.currentTimeMillis();
        fileMetaData.setCreateTime(currentTimeMillis);
        fileMetaData.setFolder(true);
        fileMetaData.setFileId(createRespData.getId());
        fileMetaData.setFileName(folderName);
        fileMetaData.setParentId(parentId);
        respData.setSuccess(true);
        respData.setFileMetaData(fileMetaData);
      } else {
        respData.setSuccess(false);
        respData.setBody(responseData.getBody());
      }
    }
    return respData;
  }
}
