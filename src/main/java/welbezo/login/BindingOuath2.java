/*
 * Completes an OAuth binding by posting registration data, with its password fields passed through
 * TextUtil.sha1Encryption, to the second binding endpoint without any Authorization header. A 200
 * reply is copied field by field from RespData into a LoginResult; any other status is kept as
 * both the raw body and a parsed RegistErrorResult.
 */
package welbezo.login;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;

import java.io.IOException;
import java.net.HttpURLConnection;

import welbezo.basicmodel.LoginResult;
import welbezo.basicmodel.RegistErrorResult;
import welbezo.basicmodel.UrlConfig;
import welbezo.bean.RegisterReqData;
import welbezo.bean.RespData;
import welbezo.util.TextUtil;

public class BindingOuath2 {
    /**
     * Alters the caller's RegisterReqData in place, so after the call that same object holds the
     * transformed password values rather than the ones passed in.
     */
    public LoginResult binding2(RegisterReqData registerReqData) throws IOException {
        LoginResult loginResult = new LoginResult();
        // Values that TextUtil.isEmpty treats as empty are left as they are and sent
        // untransformed.
        if (!TextUtil.isEmpty(registerReqData.getPassword())) {
            registerReqData.setPassword(TextUtil.sha1Encryption(registerReqData.getPassword()));
        }
        if (!TextUtil.isEmpty(registerReqData.getPassword_confirmation())) {
            registerReqData.setPassword_confirmation(TextUtil.sha1Encryption(registerReqData.getPassword_confirmation()));
        }
        HttpRequestData requestData = new HttpRequestData();
        requestData.setUrl(UrlConfig.bindingOauthUr2);
        requestData.setBody(new Gson().toJson(registerReqData));
        HttpResponseData responseData = HttpClient.getInstance().post(requestData);
        // A null response leaves the LoginResult untouched, and it is returned as is.
        if (responseData != null) {
            loginResult.setHttpCode(responseData.getCode());
            // Only HTTP 200 counts as success here.
            if(responseData.getCode() == HttpURLConnection.HTTP_OK){
                RespData respData = new Gson().fromJson(responseData.getBody(),new TypeToken<RespData>(){}.getType());
                loginResult.setIs_success(true);
                loginResult.setNickname(respData.getNickname());
                loginResult.setFirstname(respData.getFirstname());
                loginResult.setLastname(respData.getLastname());
                loginResult.setLang(respData.getLang());
                loginResult.setAvatar(respData.getAvatar());
                loginResult.setEmail(respData.getEmail());
                loginResult.setPhone(respData.getPhone());
                loginResult.setCountry(respData.getCountry());
                loginResult.setRegion(respData.getRegion());
                loginResult.setCity(respData.getCity());
                loginResult.setPost(respData.getPost());
                loginResult.setCreated_at(respData.getCreated_at());
                loginResult.setUpdated_at(respData.getUpdated_at());
                loginResult.setUid(respData.getUid());
                loginResult.setIs_active(respData.isIs_active());
                loginResult.setIs_disable(respData.isIs_disable());
                loginResult.setIs_password(respData.isIs_password());
                loginResult.setOauths(respData.getOauths());
                loginResult.setToken(respData.getToken());
            }else {
                // The error body is parsed as RegistErrorResult; if it is not JSON of that shape
                // Gson throws, so a non-JSON error page surfaces as an exception instead of a
                // failed result.
                RegistErrorResult registErrorResult = new Gson().fromJson(responseData.getBody(),new TypeToken<RegistErrorResult>(){}.getType());
                loginResult.setIs_success(false);
                loginResult.setError(responseData.getBody());
                loginResult.setLoginErrorResult(registErrorResult);
                loginResult.setHttpCode(responseData.getCode());
            }
        }
        return loginResult;
    }
}
