package com.zenrivio.anytrans.view.thirdpartylogin;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.eventbus.BindigAccountResult;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.googlefirebase.login.TrackLoginRegisterProcess;
import com.zenrivio.anytrans.rx.BaseOberver;
import com.zenrivio.anytrans.util.LoadingDialogUtil;
import com.zenrivio.anytrans.util.SavePreference;
import com.zenrivio.anytrans.view.login.BindingAccountActivity;
import com.zenrivio.anytrans.view.login.LoginManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Arrays;

import welbezo.bean.LoginReqData;
import welbezo.login.BindingOauth1;

import misavik.util.TextUtil;

/**
 * Signs in with Facebook, then sends the Facebook access token to the account service, either to
 * log in or to bind Facebook to the account already logged in. The activity that owns an instance
 * forwards its onActivityResult to getCallbackManager().
 */
public class FacebookLogin {
    private Activity activity;
    private CallbackManager callbackManager;
    private String thirdToken;

    public FacebookLogin(Activity activity) {
        this.activity = activity;
        callbackManager = CallbackManager.Factory.create();
        com.facebook.login.LoginManager.getInstance().registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
            @Override
            public void onSuccess(LoginResult loginResult) {
                relFacebookLogin(loginResult.getAccessToken().getToken());
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onError(FacebookException error) {
                Toast.makeText(MainApplication.getContext(), R.string.login_failed, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public CallbackManager getCallbackManager() {
        return callbackManager;
    }

    public void login() {
        com.facebook.login.LoginManager.getInstance().logInWithReadPermissions(activity, Arrays.asList("public_profile", "email"));
    }

    private void relFacebookLogin(String token) {
        thirdToken = token;
        LoadingDialogUtil.show(activity);
        BaseOberver<welbezo.basicmodel.LoginResult> observer = new BaseOberver<welbezo.basicmodel.LoginResult>() {

            @Override
            public void onNext(welbezo.basicmodel.LoginResult result) {
                LoadingDialogUtil.dismiss();
                if (result.getHttpCode() == 200 && TextUtil.isEmpty(LoginManager.getInstance().getToken())) {
                    LoginManager.getInstance().savaLoginState(MainApplication.getContext(), result);
                    TrackLoginRegisterProcess.trackComplete("loginregister_login_action");
                    Toast.makeText(MainApplication.getContext(), R.string.login_succeed, Toast.LENGTH_SHORT).show();
                } else if (result.getHttpCode() == 200 && !TextUtil.isEmpty(LoginManager.getInstance().getToken())) {
                    handleBinding(result);
                    Toast.makeText(MainApplication.getContext(), R.string.bind_success, Toast.LENGTH_SHORT).show();
                } else if (result.getHttpCode() == 401) {
                    Intent intent = new Intent();
                    intent.setClass(MainApplication.getContext(), BindingAccountActivity.class);
                    intent.putExtra("category", "facebook");
                    intent.putExtra("third_token", thirdToken);
                    intent.putExtra("avatar", result.getAvatar());
                    intent.putExtra("nickname", result.getNickname());
                    intent.putExtra("email", result.getEmail());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MainApplication.getContext().startActivity(intent);
                } else {
                    if (result.getLoginErrorResult() != null) {
                        TrackLoginRegisterProcess.trackMap.put("message", "" + result.getLoginErrorResult().getMessage());
                    } else
                        TrackLoginRegisterProcess.trackMap.put("message", "unknown error");
                    TrackLoginRegisterProcess.trackError("loginregister_login_action");
                    Toast.makeText(MainApplication.getContext(), R.string.login_failed, Toast.LENGTH_SHORT).show();
                }
                com.facebook.login.LoginManager.getInstance().logOut();
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialogUtil.dismiss();
                Toast.makeText(MainApplication.getContext(), R.string.login_failed, Toast.LENGTH_SHORT).show();
            }
        };
        Observable.<welbezo.basicmodel.LoginResult>create(emitter -> {
            LoginReqData reqData = new LoginReqData();
            reqData.setService("facebook");
            reqData.setProduct("AT-App (Android)");
            reqData.setToken(thirdToken);
            if (!TextUtil.isEmpty(LoginManager.getInstance().getToken())) {
                reqData.setOwnToken(LoginManager.getInstance().getToken());
            }
            emitter.onNext(new BindingOauth1().binding1(reqData));
            emitter.onComplete();
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    private void handleBinding(welbezo.basicmodel.LoginResult result) {
        LoginManager.getInstance().setOauths(result.getOauths());
        SavePreference.save(MainApplication.getContext(), "login_oauth", result.getOauths());
        EventBusSendMsg.post(new BindigAccountResult());
    }
}
