/*
 * Builds credentials from the device id once and sends them to an account register endpoint or to
 * a login endpoint. Each call makes its request in the first lambda of RxJavaUtil.syncRun, and the
 * string it returns reaches the second lambda, which invokes the caller's consumer. getToken
 * parses the login response into SchoolMarketTokenRespData; autoRegister does not read the
 * response.
 */
package com.zenrivio.anytrans.market.schoolmarket;

import com.zenrivio.clientlib.ServerBase;

import com.zenrivio.anytrans.rx.RxJavaUtil;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.GenerateUniqueId;
import com.zenrivio.anytrans.util.HashUtil;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.clientlib.HttpClient;
import com.zenrivio.clientlib.model.HttpRequestData;
import com.zenrivio.clientlib.model.HttpResponseData;
import com.zenrivio.lambdainterfacelib.IConsumer;

import java.io.IOException;

public class SchoolMarketLogin {
    private static final String TAG = SchoolMarketLogin.class.getName();
    private SchoolMarketLoginData schoolMarketLoginData;

    /**
     * The credentials depend only on the device id, so every instance on one device sends the same
     * user name and password; the SHA-1 of the id fills both the second and the third constructor
     * argument.
     */
    public SchoolMarketLogin() {
        String deviceId = GenerateUniqueId.getDeviceId();
        String userName = StringUtils.format("ad1111%s@vendor.example", deviceId);
        String pwd = HashUtil.getStringSha1(deviceId);
        schoolMarketLoginData = new SchoolMarketLoginData(userName, pwd, pwd);
    }

    public void autoRegister(IConsumer<SchoolMarketLoginRespData> iConsumer) {
        new RxJavaUtil<String>().syncRun("", (i) -> {
            String result = "";
            HttpRequestData httpRequestData = new HttpRequestData();
            httpRequestData.setUrl(ServerBase.of("https://account.vendor.example") + "/auth/register");
            httpRequestData.setBody(FastTransJson.toJson(schoolMarketLoginData));
            try {
                HttpClient.getInstance().post(httpRequestData);
            } catch (IOException e) {
            }
            return result;
        }, (j) -> {
            if (iConsumer != null) {
                iConsumer.accept(null);
            }
        });
    }

    public void getToken(IConsumer<SchoolMarketTokenRespData> iConsumer) {
        new RxJavaUtil<String>().syncRun("", (i) -> {
            String result = null;
            HttpRequestData httpRequestData = new HttpRequestData();
            httpRequestData.setUrl(ServerBase.of("https://app.vendor.example") + "/api/auth/login");
            httpRequestData.setBody(FastTransJson.toJson(schoolMarketLoginData));
            HttpResponseData responseData = null;
            try {
                responseData = HttpClient.getInstance().post(httpRequestData);
            } catch (IOException e) {
                LogMessagerUtil.logERROR(TAG, "get token request ex:" + e.getMessage());
            }
            // An IO failure leaves responseData null and gives an empty string; because the status
            // code is not checked, a non-200 body is passed on unchanged.
            result = responseData != null ? responseData.getBody() : "";
            return result;
        }, (j) -> {
            // A null result skips the consumer entirely; a parse failure is logged and the
            // consumer receives null.
            if (iConsumer != null && j != null) {
                SchoolMarketTokenRespData data = null;
                try {
                    data = FastTransJson.fromToJson(j, SchoolMarketTokenRespData.class);
                } catch (Exception e) {
                    LogMessagerUtil.logERROR(TAG, "get token ex:" + e.getMessage());
                }
                iConsumer.accept(data);
            }
        });
    }

}
