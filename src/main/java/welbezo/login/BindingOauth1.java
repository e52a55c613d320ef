/*
 * Binds a third-party service token to an account by posting the service name and token to the
 * first OAuth binding endpoint, optionally as the signed-in user. The JSON reply is copied field
 * by field from RespData into a LoginResult, which is returned whether or not the call went
 * through.
 */
package welbezo.login;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import welbezo.basicmodel.LoginResult;
import welbezo.basicmodel.UrlConfig;
import welbezo.bean.LoginReqData;
import welbezo.bean.OathLogin;
import welbezo.bean.RespData;

public class BindingOauth1 {
    /**
     * Returns an empty LoginResult when the client yields no response; otherwise httpCode always
     * holds the reply's status.
     */
    public LoginResult binding1(LoginReqData loginReqData) throws IOException {
        LoginResult loginResult = new LoginResult();
        OathLogin data = new OathLogin();
        data.setService(loginReqData.getService());
        data.setToken(loginReqData.getToken());
        HttpRequestData requestData = new HttpRequestData();
        Map<String,String> headerData = new HashMap<>();
        // The Authorization header is set only for a non-null, non-empty own token; without one,
        // this method adds no headers to the request.
        if(loginReqData.getOwnToken() != null && !"".equals(loginReqData.getOwnToken())){
            String token = String.format("Bearer %s",loginReqData.getOwnToken());
            headerData.put("Authorization",token);
            requestData.setHeaders(headerData);
        }
        requestData.setUrl(UrlConfig.bindingOauthUrl);
        requestData.setBody(new Gson().toJson(data));
        HttpResponseData responseData = HttpClient.getInstance().post(requestData);
        if (responseData != null){
            loginResult.setHttpCode(responseData.getCode());
            // Only statuses other than 200 and 401 count as failure, with the raw body kept as the
            // error; a 401 reply goes to the parsing branch just as a 200 does.
            if(responseData.getCode() != 200 && responseData.getCode() != 401){
                loginResult.setIs_success(false);
                loginResult.setError(responseData.getBody());
                loginResult.setHttpCode(responseData.getCode());
            }else{
                // Gson parses the body as RespData; a body that is not valid JSON for it makes
                // Gson throw, and an empty body gives null, so the getters below would throw a
                // NullPointerException.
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
            }
        }
        return loginResult;
    }
}
