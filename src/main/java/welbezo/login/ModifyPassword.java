/*
 * Changes the signed-in user's password by sending a PATCH with the old, new and repeated new
 * passwords, each passed through TextUtil.sha1Encryption, under a Bearer token. The outcome is
 * reported in a UserInfoData: its code holds the HTTP status, is_success is true only for 200, and
 * a 422 reply also carries parsed field errors.
 */
package welbezo.login;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;

import welbezo.basicmodel.UrlConfig;
import welbezo.basicmodel.UserInfoData;
import welbezo.basicmodel.UserInfoErrorResult;
import welbezo.bean.RegisterReqData;
import welbezo.util.TextUtil;

public class ModifyPassword {
    public UserInfoData modifyPassword(String token ,
            String oldPassword , String newPassword , String againNewPassword) throws IOException {
        RegisterReqData registerReqData = new RegisterReqData();
        UserInfoData userInfoData = new UserInfoData();
        // Each password is set only when TextUtil.isEmpty does not treat it as empty, so an empty
        // value is never transformed and its request field keeps whatever RegisterReqData holds by
        // default.
        if (!TextUtil.isEmpty(oldPassword)) {
            registerReqData.setPassword_old(TextUtil.sha1Encryption(oldPassword));
        }

        if (!TextUtil.isEmpty(newPassword)) {
            registerReqData.setPassword(TextUtil.sha1Encryption(newPassword));
        }

        if (!TextUtil.isEmpty(againNewPassword)) {
            registerReqData.setPassword_confirmation(TextUtil.sha1Encryption(againNewPassword));
        }

        HttpRequestData requestData = new HttpRequestData();
        Map<String, String> headerData = new HashMap<>();
        token = String.format("Bearer %s", token);
        headerData.put("Authorization", token);
        requestData.setUrl(UrlConfig.modifyPasswordUrl);
        requestData.setHeaders(headerData);
        requestData.setBody(new Gson().toJson(registerReqData));
        // This endpoint is called with PATCH, unlike the POST used for the email change.
        HttpResponseData responseData = HttpClient.getInstance().patch(requestData);
        if (responseData != null) {
            userInfoData.setCode(responseData.getCode());
            if (responseData.getCode() == HttpURLConnection.HTTP_OK) {
                userInfoData.setIs_success(true);
            } else if (responseData.getCode() == 422){
                UserInfoErrorResult userInfoErrorResult =
                        new Gson().fromJson(responseData.getBody(),
                                new TypeToken<UserInfoErrorResult>(){}.getType());
                userInfoData.setIs_success(false);
                userInfoData.setUserInfoErrorResult(userInfoErrorResult);
            } else {
                userInfoData.setIs_success(false);
            }
        }
        return userInfoData;
    }
}
