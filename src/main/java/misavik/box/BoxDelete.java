/*
 * Deletes a Box file or folder by id with a bearer-token DELETE, using a URL that BoxUtil picks
 * from the folder flag, and reports the outcome as a CloudRespData.
 */
package misavik.box;

import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.common.ICloudDelete;
import misavik.util.TextUtil;

/**
 * @Description 删除文件或文件夹
 */
public class BoxDelete implements ICloudDelete {
  @Override
  public CloudRespData delete(CloudUserAuth userAuth, String fileId, boolean isfolder) throws IOException {

    // A missing auth, token or file id yields null instead of a CloudRespData.
    if (userAuth == null || TextUtil.isEmpty(userAuth.getAccessToken()) || TextUtil.isEmpty(fileId)) {
      return null;
    }
    String url = new BoxUtil().deleteUrl(fileId, isfolder);

    Map<String, String> headers = new HashMap<String, String>();
    String tokenFormat = "Bearer %s";
    String token = String.format(tokenFormat, userAuth.getAccessToken());
    headers.put("Authorization", token);

    HttpRequestData requestData = new HttpRequestData();
    requestData.setUrl(url);
    requestData.setHeaders(headers);
    requestData.setBody("");

    HttpResponseData responseData;
    responseData = HttpClient.getInstance().delete(requestData);
    CloudRespData respData = new CloudRespData();
    if (responseData != null) {
      // Only 204 counts as success. Any other status keeps the reply body for the caller, and a
      // null reply leaves respData unfilled.
      if (responseData.getCode() == 204) {
        respData.setSuccess(true);
      } else {
        respData.setSuccess(false);
        respData.setBody(responseData.getBody());
      }
    }
    return respData;
  }
}
