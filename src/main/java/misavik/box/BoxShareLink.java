/*
 * Implements IShareLink for Box with one bearer-token PUT that opens a file's shared link and
 * reads the URL from the reply. BoxList.getSharedLinkEntry and BoxLoad.getUrl build the same
 * request and parse it the same way, so any change to the body or the fields query has to be made
 * in each of them.
 */
package misavik.box;

import com.zenrivio.clientlib.ServerBase;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;

import java.io.IOException;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import misavik.basicmodel.CloudUserAuth;
import misavik.bean.box.BoxFileListEntries;
import misavik.common.IShareLink;

public class BoxShareLink implements IShareLink{
  /**
   * Sets the file's shared link access to open by PUT, then returns its URL. IOException is
   * printed and swallowed. A non-200 reply or an entry without a shared link returns null.
   */
  @Override
  public String getShareLink(CloudUserAuth userAuth, String fileId) {
      // The fields query asks Box to include shared_link in the reply, which is the only part this
      // method reads.
      String url = String.format(ServerBase.of("https://api.box.com") + "/2.0/files/%s?fields=shared_link", fileId);
      BoxFileListEntries responseData = new BoxFileListEntries();
      Map<String, String> headers = new HashMap<String, String>();
      String tokenFormat = "Bearer %s";
      // userAuth must be non-null, because no token check happens before it is used.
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
            // Gson returns null for an empty body, and the check below turns that into a null
            // result.
            responseData = gson.fromJson(httpResponseData.getBody(), type);
          }
        }

      } catch (IOException e) {
        e.printStackTrace();
      }
      if (responseData == null || responseData.getShared_link() == null) {
        return null;
      }
      return responseData.getShared_link().getUrl();
  }
}
