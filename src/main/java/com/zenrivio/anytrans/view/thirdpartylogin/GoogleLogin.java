/*
 * Runs Google sign-in and hands its result to the app's own login backend. signIn opens Google's
 * account picker through the activity, and the caller passes the returned GoogleSignInResult to
 * relGoogleLogin. That method sends the Google ID token to the backend on an IO thread and handles
 * the reply on the main thread. Whether the reply counts as a login or as binding Google to the
 * current account depends on whether LoginManager already holds a token. Every reply that reaches
 * onNext ends with signOut, which clears the cached Google account.
 */
package com.zenrivio.anytrans.view.thirdpartylogin;

import android.app.Activity;
import android.content.Intent;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignIn;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInClient;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.Task;
import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.eventbus.BindigAccountResult;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.googlefirebase.login.TrackLoginRegisterProcess;
import com.zenrivio.anytrans.loginlistener.GoogleSignListener;
import com.zenrivio.anytrans.rx.BaseOberver;
import com.zenrivio.anytrans.util.LoadingDialogUtil;
import com.zenrivio.anytrans.util.SavePreference;
import com.zenrivio.anytrans.view.login.BindingAccountActivity;
import com.zenrivio.anytrans.view.login.LoginManager;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.IOException;

import welbezo.basicmodel.LoginResult;
import welbezo.bean.LoginReqData;
import welbezo.login.BindingOauth1;

import misavik.util.TextUtil;

public class GoogleLogin {
    /**
     * Both the API client and the sign-in client are built from these options, so both ask for
     * email, id, ID token and profile.
     */
    public GoogleSignInOptions gso;
    public GoogleApiClient mGoogleApiClient;
    /**
     * Request code that signIn passes to startActivityForResult with the picker intent.
     */
    private int GOOGLE_SIGN_IN = 16;
    public GoogleApiClient.OnConnectionFailedListener listener;
    private Activity activity;
    private GoogleSignListener googleSignListener;
    private GoogleSignInClient mGoogleSignInClient;
    /**
     * Google ID token of the latest request: written on the IO thread in relGoogleLogin, then read
     * in onNext to fill the 401 binding intent.
     */
    private String thirdToken;

    public GoogleLogin(Activity activity) {
        this.activity = activity;
        this.listener = listener;
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestIdToken(activity.getString(R.string.default_web_client_id))
                .requestProfile()
                .build();

        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
    }

    /**
     * Same setup as the one-argument constructor, but keeps the caller's connection-failure
     * listener.
     */
    public GoogleLogin(Activity activity, GoogleApiClient.OnConnectionFailedListener listener) {
        this.activity = activity;
        this.listener = listener;
        gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestId()
                .requestIdToken(activity.getString(R.string.default_web_client_id))
                .requestProfile()
                .build();

        mGoogleApiClient = new GoogleApiClient.Builder(activity)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .build();
        mGoogleSignInClient = GoogleSignIn.getClient(activity, gso);
    }

    /**
     * 谷歌登录结果处理
     */
    public void relGoogleLogin(GoogleSignInResult result) {
        // A failed result returns before the loading dialog is shown, so there is nothing to
        // dismiss.
        if (!result.isSuccess()) {
            Toast.makeText(MainApplication.getContext(), "登录失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // This dialog is dismissed in onNext or onError, whichever the observable reaches.
        LoadingDialogUtil.show(activity);
        BaseOberver observer = new BaseOberver<LoginResult>() {

            @Override
            public void onNext(LoginResult result) {
                LoadingDialogUtil.dismiss();
                // A 200 with no stored token means a fresh login. A 200 with a token means Google
                // was bound to the signed-in account. A 401 opens the binding screen, and any
                // other code is tracked as an error.
                if (result.getHttpCode() == 200 && TextUtil.isEmpty(LoginManager.getInstance().getToken())) {
                    //登录成功处理
                    handleGoogleLoginResult(result);
                    TrackLoginRegisterProcess.trackComplete("loginregister_login_action");
                    Toast.makeText(MainApplication.getContext(), R.string.login_succeed, Toast.LENGTH_SHORT).show();
                } else if (result.getHttpCode() == 200 && !TextUtil.isEmpty(LoginManager.getInstance().getToken())) {
                    //绑定
                    handleBinding(result);
                    Toast.makeText(MainApplication.getContext(), R.string.bind_success, Toast.LENGTH_SHORT).show();
                } else if (result.getHttpCode() == 401) {
                    //跳转至绑定页面
                    Intent intent = new Intent();
                    intent.setClass(MainApplication.getContext(), BindingAccountActivity.class);
                    intent.putExtra("category", "google");
                    intent.putExtra("third_token", thirdToken);
                    intent.putExtra("avatar", result.getAvatar());
                    intent.putExtra("nickname", result.getNickname());
                    intent.putExtra("email", result.getEmail());
                    // Required because the activity is started from the application context rather
                    // than an activity.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    MainApplication.getContext().startActivity(intent);
                } else {
                    // Fills the message key of trackMap before trackError is called, falling back
                    // to a fixed text when the result has no error object.
                    if (result.getLoginErrorResult() != null) {
                        TrackLoginRegisterProcess.trackMap.put("message", "" + result.getLoginErrorResult().getMessage());
                    } else
                        TrackLoginRegisterProcess.trackMap.put("message", "unknown error");
                    TrackLoginRegisterProcess.trackError("loginregister_login_action");
                    Toast.makeText(MainApplication.getContext(), R.string.login_failed, Toast.LENGTH_SHORT).show();
                }
                // Runs after every branch above, including 401 and failures, but not on the
                // onError path.
                signOut();
            }

            @Override
            public void onError(Throwable e) {
                // Reached when binding1 throws IOException or when the outer catch rethrows
                // another exception.
                LoadingDialogUtil.dismiss();
                Toast.makeText(MainApplication.getContext(), R.string.login_failed, Toast.LENGTH_SHORT).show();
            }
        };
        // binding1 can throw IOException, so the request runs on the IO scheduler and the observer
        // runs on the main thread.
        Observable.create(emitter -> {
            try {
                if (!result.isSuccess()) {
                    return;
                }
                mGoogleApiClient.isConnected();
                GoogleSignInAccount account = result.getSignInAccount();

                BindingOauth1 bind = new BindingOauth1();
                LoginReqData reqData = new LoginReqData();
                reqData.setService("google");
                reqData.setProduct("AT-App (Android)");
                // Stored in the field as well as in the request, because the 401 branch needs it
                // after the call returns.
                thirdToken = account.getIdToken();
                reqData.setToken(thirdToken);
                // The current session token is attached only when a user is already signed in, so
                // the backend receives both tokens.
                if (!TextUtil.isEmpty(LoginManager.getInstance().getToken())) {
                    reqData.setOwnToken(LoginManager.getInstance().getToken());
                }
                try {
                    // The result of binding1 is the only item this observable emits.
                    emitter.onNext(bind.binding1(reqData));
                } catch (IOException e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }

            } catch (Exception ex) {
                System.out.printf("ex:" + ex.getMessage());
                // Any other exception is wrapped and rethrown, and Observable.create delivers it
                // to onError.
                throw new Exception("register user info ex:" + ex.getMessage());
            }

        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).subscribe(observer);
    }

    //登录成功处理
    private void handleGoogleLoginResult(LoginResult result) {
        // Persists the new session through LoginManager using the application context.
        LoginManager.getInstance().savaLoginState(MainApplication.getContext(), result);
    }


    /**
     * Updates the oauth list in LoginManager and in preferences under "login_oauth", then posts
     * BindigAccountResult to event bus subscribers.
     */
    private void handleBinding(LoginResult result) {
        LoginManager.getInstance().setOauths(result.getOauths());
        SavePreference.save(MainApplication.getContext(), "login_oauth", result.getOauths());
        EventBusSendMsg.post(new BindigAccountResult());
    }

    /**
     * 谷歌登录
     */
    public void signIn() {
        // The intent comes from the client built with gso, so the picker asks for the same scopes
        // and ID token.
        Intent signInIntent = mGoogleSignInClient.getSignInIntent();
        activity.startActivityForResult(signInIntent, GOOGLE_SIGN_IN);
    }

    /**
     * 谷歌登录监听
     */
    public void setGoogleSignListener(GoogleSignListener googleSignListener) {
        this.googleSignListener = googleSignListener;
    }

    /**
     * 谷歌退出登录
     */
    public void signOut() {
        // Listeners registered with the activity are removed by the Tasks API when that activity
        // stops.
        mGoogleSignInClient.signOut()
                .addOnFailureListener(activity, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {

                    }
                })
                .addOnCompleteListener(activity, new OnCompleteListener<Void>() {
                    @Override
                    public void onComplete(Task<Void> task) {

                    }
                });
    }
}
