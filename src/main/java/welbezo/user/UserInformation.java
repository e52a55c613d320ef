/*
 * Reads and updates the signed-in user's profile on one endpoint: GET for reading and PATCH for
 * writing, both authorised with a bearer token.
 */
package welbezo.user;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import welbezo.basicmodel.UrlConfig;
import welbezo.basicmodel.UserInfoData;
import welbezo.bean.UserInfoRespData;

public class UserInformation {
  /**
   * Never returns null. With a null response, the returned object has no code or success flag set.
   * With a non-200 code, is_success is false and the raw body goes into error.
   */
  public UserInfoData getUserInfo(String accessToken) throws IOException {
    UserInfoData data = new UserInfoData();
    HttpRequestData requestData = new HttpRequestData();
    requestData.setUrl(UrlConfig.getUserInfoUrl);
    Map<String, String> headers = new HashMap<>();
    headers.put("Authorization",
                String.format("Bearer %s", accessToken));
    requestData.setHeaders(headers);
    // Sets an empty body even though the request is a GET.
    requestData.setBody("");
    HttpResponseData responseData = HttpClient.getInstance().get(
        requestData);
    if (responseData != null) {
      data.setCode(responseData.getCode());
      if (responseData.getCode() == 200) {
        UserInfoRespData respData = new Gson().fromJson(
            responseData.getBody(), new TypeToken<UserInfoRespData>() {
            }.getType());
        // Copies each profile field from the parsed body one at a time. A field added to
        // UserInfoRespData needs its own line here to reach the caller.
        data.setNickname(respData.getNickname());
        data.setFirstname(respData.getFirstname());
        data.setLastname(respData.getLastname());
        data.setLang(respData.getLang());
        data.setAvatar(respData.getAvatar());
        data.setEmail(respData.getEmail());
        data.setPhone(respData.getPhone());
        data.setCountry(respData.getCountry());
        data.setCity(respData.getCity());
        data.setRegion(respData.getRegion());
        data.setPost(respData.getPost());
        data.setCreated_at(respData.getCreated_at());
        data.setUpdated_at(respData.getUpdated_at());
        data.setIs_active(respData.getIs_active());
        data.setIs_disable(respData.getIs_disable());
        data.setIs_success(true);
        data.setOauths(respData.getOauths());
        data.setIs_password(respData.isIs_password());
      } else {
        data.setIs_success(false);
        data.setError(responseData.getBody());
      }
    }
    return data;
  }

  /**
   * Sends the whole UserInfoData as JSON, so every serialised field goes in the PATCH body.
   * Returns true only for code 200, and false for a null response or any other code.
   */
  public boolean setUserInfo(String accessToken, UserInfoData userInfoData) throws IOException {
    HttpRequestData requestData = new HttpRequestData();
    requestData.setUrl(UrlConfig.getUserInfoUrl);
    Map<String, String> headers = new HashMap<>();
    headers.put("Authorization",
                String.format("Bearer %s", accessToken));
    requestData.setHeaders(headers);
    String json = new Gson().toJson(userInfoData);
    requestData.setBody(json);
    HttpResponseData responseData = HttpClient.getInstance().patch(
        requestData);
    return responseData != null && responseData.getCode() == 200;
  }
}
