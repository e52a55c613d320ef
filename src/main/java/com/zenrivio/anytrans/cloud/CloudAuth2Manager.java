/*
 * Singleton entry point for cloud sign-in. For OAuth clouds, auth creates a CloudAuth2 for each
 * attempt, files it in cloudAuth2Pool under a fresh request code and starts the browser flow. When
 * the matching activity result arrives, exchangeAuthorizationCode removes that CloudAuth2 by its
 * request code and completes the token exchange. The iclouddrive tag instead opens a login
 * activity, and logins for it go through loginiCloud and twofactoriCloud on the shared loginer.
 * Signed-in users live in a CloudUserPool, which the last four methods delegate to.
 */
package com.zenrivio.anytrans.cloud;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import androidx.fragment.app.Fragment;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.rx.RxJavaUtil;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.icloud.iCloudLoginActivity;
import com.zenrivio.lambdainterfacelib.IConsumer;
import com.zenrivio.securitylib.Aes256;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import net.openid.appauth.AuthorizationResponse;

import misavik.basicmodel.CloudClientConfig;
import misavik.basicmodel.CloudUrlConfig;
import misavik.basicmodel.CloudUser;
import misavik.basicmodel.CloudUserAuth;
import misavik.bean.Account;
import misavik.common.ILogin;
import misavik.iclouddrive.iCloudDriveLogin;
import misavik.iclouddrive.iCloudLoginData;

public class CloudAuth2Manager {

    private static final String TAG = CloudAuth2Manager.class.getName();
    private static volatile CloudAuth2Manager instance = null;
    /**
     * The first auth call gets request code 10001 and the next gets 10002, so each pending attempt
     * has its own key in cloudAuth2Pool.
     */
    private AtomicInteger rc_counter = new AtomicInteger(10000);
    /**
     * Maps a request code to the CloudAuth2 that waits for that result; exchangeAuthorizationCode
     * removes the entry when the result is handled.
     */
    private Map<Integer, CloudAuth2> cloudAuth2Pool = new HashMap<>();
    private CloudUserPool cloudUserPool = new CloudUserPool();
    /**
     * Declared as ILogin, but twofactoriCloud casts it to iCloudDriveLogin; the cast holds because
     * of this initialiser.
     */
    private ILogin loginer = new iCloudDriveLogin();

    private CloudAuth2Manager() {
    }

    public static CloudAuth2Manager getInstance() {
        if (instance == null) {
            synchronized (CloudAuth2Manager.class) {
                if (instance == null) {
                    instance = new CloudAuth2Manager();
                }
            }
        }
        return instance;
    }


    public void auth(String CloudTag, Context context) {
        // The iclouddrive check runs first and ignores context. A null tag fails it and then stops
        // at the empty check.
        if ("iclouddrive".equals(CloudTag)) {
            openLoginiCloudActivity();
            return;
        }

        if (TextUtils.isEmpty(CloudTag)) return;

        CloudClientConfig cloudClientConfig = CloudUrlConfig.getInstance().getCloudconfig(CloudTag);
        // A tag with no config in CloudUrlConfig is dropped silently and uses up no request code.
        if (cloudClientConfig == null)
            return;
        CloudAuth2 cloudAuth2 = new CloudAuth2(cloudClientConfig);
        int rc = rc_counter.incrementAndGet();
        cloudAuth2Pool.put(rc, cloudAuth2);
        cloudAuth2.doAuthorization(context, rc);
    }

    /**
     * open AppleId Activity
     */
    private void openLoginiCloudActivity() {
        Intent intent = new Intent(MainApplication.getContext(), iCloudLoginActivity.class);
        // NEW_TASK is required because the activity is started from the application context, not
        // from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainApplication.getContext().startActivity(intent);
    }


    public void loginiCloud(Account account, IConsumer<CloudUserAuth> consumer, IConsumer<Integer> code_consumer) {
        new RxJavaUtil<CloudUserAuth>().syncRun(account, a -> {
            try {
                iCloudLoginData loginData = loginer.login(a);
                int code = loginData.getCode();
                // Only code 200 counts as success and yields the auth from LoginSuccess. Any other
                // code goes to code_consumer with a null result, and an exception reports -1
                // instead.
                if (code != 200) {
                    if (code_consumer != null)
                        code_consumer.accept(code);
                    return null;
                } else {
                    return LoginSuccess(account);
                }
            } catch (Exception e) {
                LogMessagerUtil.logERROR(TAG, "login ex:" + e.getMessage());
                if (code_consumer != null)
                    code_consumer.accept(-1);
            }
            return null;
        }, userAuth -> {
            if (consumer != null)
                consumer.accept(userAuth);
        });
    }

    public void twofactoriCloud(Account account, IConsumer<Integer> code_consumer) {
        new RxJavaUtil<Integer>().syncRun(account, a -> {
            try {
                // An exception here gives code_consumer -1 in place of the result of sending the
                // security code.
                return ((iCloudDriveLogin) loginer).twofactorSendCode(a.getSecurityCode());
            } catch (Exception e) {
                e.getMessage();
            }
            return -1;
        }, code -> {
            if (code_consumer != null)
                code_consumer.accept(code);
        });
    }

    public CloudUserAuth LoginSuccess(Account account) {
        // The returned auth is tagged iclouddrive and carries the account's email as its account.
        CloudUserAuth cloudUserAuth = new CloudUserAuth("iclouddrive", "accessToken", "iclouddrive_refreshToken");
        cloudUserAuth.setAccount(account.getEmail());
        return cloudUserAuth;
    }

    public void autoLogin(String CloudTag, CloudUserAuth cloudUserAuth) {
        // The stored access token is decrypted into account JSON, parsed into an Account and used
        // to log in again with empty callbacks, so the outcome is not reported. If decryption or
        // parsing throws, the stack trace is printed and no login is attempted.
        String pw = cloudUserAuth.getAccessToken();

        // placeholder key and IV
        byte[] aesKey = new byte[32];
        byte[] aesIv = new byte[16];

        try {
            String Json = Aes256.AES_cbc_decrypt(pw, aesKey, aesIv);
            Account account = FastTransJson.fromToJson(Json, Account.class);
            new RxJavaUtil<Integer>().syncRun("", acc -> {
                loginiCloud(account, user -> {
                }, finishCode -> {
                });
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void auth(String CloudTag, Fragment fragment) {
        if ("iclouddrive".equals(CloudTag)) {
            openLoginiCloudActivity();
            return;
        }

        if (TextUtils.isEmpty(CloudTag)) return;
        CloudClientConfig cloudClientConfig = CloudUrlConfig.getInstance().getCloudconfig(CloudTag);
        if (cloudClientConfig == null)
            return;
        // Same flow as the Context overload, but the result is delivered to the fragment under rc.
        CloudAuth2 cloudAuth2 = new CloudAuth2(cloudClientConfig);
        int rc = rc_counter.incrementAndGet();
        cloudAuth2Pool.put(rc, cloudAuth2);
        cloudAuth2.doAuthorization(fragment, rc);
    }

    public void exchangeAuthorizationCode(Context context, int requestCode, Intent mData, IConsumer<CloudUserAuth> consumer) {
        try {
            // fromIntent gives null when the intent carries no authorization response, and
            // CloudAuth2 then returns without calling consumer.
            AuthorizationResponse response = AuthorizationResponse.fromIntent(mData);
            CloudAuth2 cloudAuth2 = null;
            // An unknown request code, or one already handled, ends the call without invoking
            // consumer. Removing the entry means each result is exchanged at most once.
            if (cloudAuth2Pool.containsKey(requestCode)) {
                cloudAuth2 = cloudAuth2Pool.remove(requestCode);
            }

            if (cloudAuth2 == null) return;

            cloudAuth2.exchangeAuthorizationCode(context, response, consumer);
        } catch (Exception ex) {
            LogMessagerUtil.logERROR(TAG, "login ex:" + ex.getMessage());
        }
    }

    public void addOrUpdate(CloudUser cloudUser) {
        cloudUserPool.addOrUpdate(cloudUser);
    }

    public void removeInvaidRefreshTokenCloud(CloudUserAuth auth) {
        cloudUserPool.remove(auth);
    }

    public void remove(CloudUser user) {
        cloudUserPool.remove(user);
    }

    public List<CloudUser> getUsers(){
        return cloudUserPool.getUsers();
    }

}
