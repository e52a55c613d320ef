/*
 * Renames a Box file or folder by PUTting a JSON body with the new name to a URL that BoxUtil
 * picks from the folder flag. A 200 reply comes back as FileMetaData echoing the id, the new name
 * and the flag.
 */
package misavik.box;

import com.google.gson.Gson;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.protocol.FileMetaData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.common.ICloudRename;
import misavik.util.TextUtil;

public class BoxRename implements ICloudRename {
  @Override
  public CloudRespData rename(CloudUserAuth userAuth, String fileId, String newName, boolean isfolder) throws IOException {

    // A missing auth, token, name or id returns null instead of a response.
    if (userAuth == null || TextUtil.isEmpty(userAuth.getAccessToken()) || TextUtil.isEmpty(newName) || TextUtil.isEmpty(fileId)) {
      return null;
    }

    String url = new BoxUtil().renameUrl(isfolder, fileId);
    String bodyFormat = "{\"name\":%s}";
    // Gson quotes and escapes the name, which is why the format has no quotes around %s; a name
    // like a"b becomes "a\"b".
    String body = String.format(bodyFormat, new Gson().toJson(newName));

    Map<String, String> headers = new HashMap<String, String>();
    String tokenFormat = "Bearer %s";
    String token = String.format(tokenFormat, userAuth.getAccessToken());
    headers.put("Authorization", token);

    HttpRequestData requestData = new HttpRequestData();
    requestData.setUrl(url);
    requestData.setHeaders(headers);
    requestData.setBody(body);

    HttpResponseData responseData;
    responseData = HttpClient.getInstance().put(requestData);
    CloudRespData respData = new CloudRespData();
    // Other codes keep the reply body with success false, and a null reply returns respData with
    // neither field set.
    if (responseData != null) {
      if (responseData.getCode() == 200) {
        FileMetaData fileMetaData = new FileMetaData();
        fileMetaData.setFileName(newName);
        fileMetaData.setFolder(isfolder);
        fileMetaData.setFileId(fileId);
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
