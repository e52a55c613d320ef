/*
 * Registers a new account. It hashes both password fields with SHA-1, posts the request data as
 * JSON, and converts the reply into a RegisterResult: a profile on success, or the parsed error
 * and raw body otherwise.
 */
package welbezo.register;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;

import java.io.IOException;

import welbezo.basicmodel.RegistErrorResult;
import welbezo.basicmodel.RegisterResult;
import welbezo.basicmodel.UrlConfig;
import welbezo.bean.RegisterReqData;
import welbezo.bean.RespData;
import welbezo.common.IRegister;
import welbezo.util.TextUtil;

public class OwnRegister implements IRegister {

  @Override
  public RegisterResult Register(RegisterReqData data) throws IOException {
    if (data == null) {
      return null;
    }
    RegisterResult reg = new RegisterResult();
    String pwd = "";
    String confirm_pwd = "";
    // Null or empty passwords are sent as "" instead of being hashed. Non-empty ones become
    // 40-character lowercase hex SHA-1 digests.
    if (!TextUtil.isEmpty(data.getPassword())) {
      pwd = TextUtil.sha1Encryption(data.getPassword());
    }
    if (!TextUtil.isEmpty(data.getPassword_confirmation())) {
      confirm_pwd = TextUtil.sha1Encryption(
          data.getPassword_confirmation());
    }
    // Both password fields of the caller's object are overwritten in place. Passing the same
    // object to Register twice would hash the already-hashed value.
    data.setPassword(pwd);
    data.setPassword_confirmation(confirm_pwd);
    HttpRequestData requestData = new HttpRequestData();
    requestData.setUrl(UrlConfig.registerUrl);
    requestData.setBody(new Gson().toJson(data));
    HttpResponseData responseData = HttpClient.getInstance().post(
        requestData);
    if (responseData != null) {
      reg.setHttpCode(responseData.getCode());
      // Only 200 counts as success. Every other status, including other 2xx codes, takes the error
      // branch.
      if (responseData.getCode() == 200) {
        RespData respData = new Gson().fromJson(
            responseData.getBody(), new TypeToken<RespData>() {
            }.getType());
        // Copies each profile field one by one from the parsed body. A field added to RespData
        // reaches the result only if a matching line is added here.
        reg.setIs_success(true);
        reg.setNickname(respData.getNickname());
        reg.setFirstname(respData.getFirstname());
        reg.setLastname(respData.getLastname());
        reg.setLang(respData.getLang());
        reg.setAvatar(respData.getAvatar());
        reg.setEmail(respData.getEmail());
        reg.setPhone(respData.getPhone());
        reg.setCountry(respData.getCountry());
        reg.setRegion(respData.getRegion());
        reg.setCity(respData.getCity());
        reg.setPost(respData.getPost());
        reg.setCreated_at(respData.getCreated_at());
        reg.setUpdated_at(respData.getUpdated_at());
        reg.setUid(respData.getUid());
        reg.setIs_active(respData.isIs_active());
        reg.setIs_disable(respData.isIs_disable());
        reg.setIs_password(respData.isIs_password());
        reg.setOauths(respData.getOauths());
        reg.setToken(respData.getToken());
      } else {
        // The error body is kept twice: parsed into RegistErrorResult and as raw text. The raw
        // text stays available if the body's shape does not match the error class.
        RegistErrorResult registerErrorResult = new Gson().fromJson(
            responseData.getBody(), new TypeToken<RegistErrorResult>() {
            }.getType());
        reg.setIs_success(false);
        reg.setError(responseData.getBody());
        reg.setRegisterErrorResult(registerErrorResult);
        reg.setHttpCode(responseData.getCode());
      }
    }
    return reg;
  }

}
