/*
 * Moves a Box file or folder to another parent with a bearer-token PUT whose body names only the
 * new parent id. A 200 reply yields FileMetaData with just the file id and the new parent id.
 */
package misavik.box;

import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.protocol.FileMetaData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import misavik.basicmodel.CloudMoveConfig;
import misavik.basicmodel.CloudRespData;
import misavik.basicmodel.CloudUserAuth;
import misavik.common.ICloudMove;
import misavik.util.CloudCheckUtil;
import misavik.util.TextUtil;

public class BoxMove implements ICloudMove {
  @Override
  public CloudRespData move(CloudUserAuth userAuth, CloudMoveConfig moveConfig) throws IOException {
    // moveConfig must be non-null, since it is read here without a check. A missing token, file
    // id, file name or target parent returns null, and the file name is only checked, never sent.
    if (userAuth == null || TextUtil.isEmpty(userAuth.getAccessToken()) || TextUtil.isEmpty(moveConfig.getFileId())
            || TextUtil.isEmpty(moveConfig.getFileName()) || TextUtil.isEmpty(moveConfig.getToParentId())) {
      return null;
    }

    // The root alias is rewritten to "0" on moveConfig itself, so both the caller's object and the
    // returned parent id show "0".
    if (CloudCheckUtil.isCloudRoot(moveConfig.getToParentId())) {
      moveConfig.setToParentId("0");
    }

    String url = new BoxUtil().moveUrl(moveConfig.isIsfolder(), moveConfig.getFileId());
    String bodyFormat = "{\"parent\":{\"id\":\"%s\"}}";
    // The parent id is inserted without JSON escaping, so it must not contain quotes.
    String body = String.format(bodyFormat, moveConfig.getToParentId());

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
    if (responseData != null) {
      // Only 200 is success. Other codes return the reply body, and a null reply returns respData
      // with nothing set.
      if (responseData.getCode() == 200) {
        FileMetaData fileMetaData = new FileMetaData();
        fileMetaData.setFileId(moveConfig.getFileId());
        fileMetaData.setParentId(moveConfig.getToParentId());
        respData.setFileMetaData(fileMetaData);
        respData.setSuccess(true);
      } else {
        respData.setSuccess(false);
        respData.setBody(responseData.getBody());
      }
    }

    return respData;
  }
}
