/*
 * Hosts the login and registration screens in one activity, swapping a LoginView and a
 * RegisterView inside a FrameLayout, with Google and Facebook sign-in beside them. The category
 * intent extra chooses the first view, and the isRegister flag then tracks which view is shown and
 * decides what the back arrow and back key do. Sign-in results come back through onActivityResult,
 * which routes them by request code to the Google or Facebook handling. The activity registers on
 * EventBus in onCreate and finishes on any session result that LoginManager posts, whether login
 * or logout. It unregisters in onDestroy.
 */
package com.zenrivio.anytrans.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginResult;
import com.facebook.login.widget.LoginButton;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.googlefirebase.login.TrackLoginRegisterProcess;
import com.zenrivio.anytrans.loginlistener.GoogleSignListener;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.activity.BaseActivity;
import com.zenrivio.anytrans.view.thirdpartylogin.FacebookLogin;
import com.zenrivio.anytrans.view.thirdpartylogin.GoogleLogin;

import java.util.Arrays;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class LoginRegisterActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener, GoogleSignListener {


    private LoginView loginView;
    private RegisterView registerView;
    private FrameLayout frameLayout;
    private TextView title;
    /**
     * True while RegisterView is in the frame. Every swap between the two views must update this
     * flag along with the title.
     */
    private boolean isRegister = false;
    private ImageView back;
    //facebook登录
    private CallbackManager callbackManager;
    private LoginButton loginButton;
    private FacebookLogin faceBookLogin;

    private GoogleLogin googleLogin;
    private ImageView twitter;
    private ImageView google;
    private ImageView facebook;
    /**
     * Request code checked in onActivityResult: results carrying 16 go to Google handling, and all
     * other codes go to the Facebook helper.
     */
    private int GOOGLE_SIGN_IN = 16;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_register);
        initView();
        EventBus.getDefault().register(this);
    }

    private void initView() {
        // The second argument passes this activity as the GoogleSignListener; the Google click
        // handler sets the listener again before each sign-in.
        googleLogin = new GoogleLogin(this, this);
        faceBookLogin = new FacebookLogin(this);
        Intent intent = getIntent();
        frameLayout = findViewById(R.id.view_content);
        loginView = new LoginView(this);
        registerView = new RegisterView(this);
        title = findViewById(R.id.title);
        back = findViewById(R.id.back);
        twitter = findViewById(R.id.twitter);
        google = findViewById(R.id.google);
        facebook = findViewById(R.id.facebook);
        // Only the exact extra value register opens registration. A missing or different value
        // shows the login view with the layout's default title.
        if ("register".equals(intent.getStringExtra("category"))) {
            //注册状态
            isRegister = true;
            title.setText(R.string.register_ex);
            frameLayout.addView(registerView);
        } else {
            frameLayout.addView(loginView);
        }
        setListenner();

    }

    private void setListenner() {
        //facebook登录
        callbackManager = CallbackManager.Factory.create();

        loginButton = findViewById(R.id.login_button);
        // This LoginButton uses its own callbackManager, separate from the FacebookLogin helper's.
        // onActivityResult feeds both, and this button's success callback only logs the result.
        loginButton.setReadPermissions(Arrays.asList("email", "user_likes", "user_status", "user_photos", "user_birthday", "public_profile", "user_friends"));
        // Callback registration
        loginButton.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {

            @Override
            public void onSuccess(LoginResult loginResult) {
                LogMessagerUtil.info(getClass(), loginResult.toString());
            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {

            }
        });
        loginView.setCallBack(new LoginView.CallBack() {
            @Override
            public void register() {
                // Moving from login to registration replaces the frame content and sets
                // isRegister, so the next back press returns to login.
                frameLayout.removeAllViews();
                frameLayout.addView(registerView);
                title.setText(R.string.register_ex);
                isRegister = true;

            }

            @Override
            public void back() {
                finish();
            }
        });
        registerView.setCallBack(new RegisterView.CallBack() {
            @Override
            public void back() {
                // Delegating to the back arrow reuses its logic, which returns to the login view
                // because isRegister is true while RegisterView is shown.
                back.performClick();
            }

            @Override
            public void finishActivity() {
                finish();
            }
        });
        back.setOnClickListener(view -> {
            if (isRegister) {
                // The registration fields are cleared so that a later switch back to registration
                // starts empty.
                registerView.clearEditText();
                frameLayout.removeAllViews();
                frameLayout.addView(loginView);
                title.setText(R.string.login);
            } else
                finish();
            // Toggling after both branches flips register back to login. In the finish branch the
            // flip has no lasting effect because the activity is closing.
            isRegister = !isRegister;
        });
        twitter.setOnClickListener(view -> {
            Toast.makeText(this, R.string.pasuse_cant_use, Toast.LENGTH_SHORT).show();
        });
        google.setOnClickListener(view -> {
            TrackLoginRegisterProcess.trackMap.put("channel", "google");
            googleLogin.setGoogleSignListener(this);
            googleLogin.signIn();
        });
        facebook.setOnClickListener(view -> {
            TrackLoginRegisterProcess.trackMap.put("channel", "facebook");
            faceBookLogin.login();
        });
    }

    /**
     * 注册页时按返回键回到登录页
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // On the registration view, back returns to login and consumes the key. If no user is
        // logged in, it also records that the register action was abandoned.
        if (keyCode == KeyEvent.KEYCODE_BACK && isRegister) {
            registerView.clearEditText();
            frameLayout.removeAllViews();
            frameLayout.addView(loginView);
            title.setText(R.string.login);
            isRegister = !isRegister;
            if (!LoginManager.getInstance().isLoginState()) {
                TrackLoginRegisterProcess.trackGiveUp("loginregister_register_action");
            }
            return true;
        }
        // On the login view, back falls through to super, which closes the activity. When no
        // session exists, it first records that the login action was abandoned.
        if (keyCode == KeyEvent.KEYCODE_BACK && !LoginManager.getInstance().isLoginState()) {
            TrackLoginRegisterProcess.trackGiveUp("loginregister_login_action");
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The LoginButton's manager sees every result before the routing by request code below.
        callbackManager.onActivityResult(requestCode, resultCode, data);
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode != GOOGLE_SIGN_IN) {
            faceBookLogin.getCallbackManager().onActivityResult(requestCode, resultCode, data);
        } else {
            try {
                // Any exception while reading or handling the result is reported as a failed
                // login.
                GoogleSignInResult result =
                        Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                googleLogin.relGoogleLogin(result);
            } catch (Exception e) {
                googleLoginFail();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(welbezo.basicmodel.LoginResult loginResult) {
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The isRegistered check ensures unregister runs only for a registered subscriber.
        if (EventBus.getDefault().isRegistered(this))
            EventBus.getDefault().unregister(this);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void googleLoginSuccess() {
        // The application context keeps the toast independent of this activity, which finishes on
        // the next call.
        Toast.makeText(MainApplication.getContext(), R.string.login_succeed, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Override
    public void googleLoginFail() {
        // Unlike success, a failure leaves the activity open with the current view still shown.
        Toast.makeText(this, R.string.login_failed, Toast.LENGTH_LONG).show();
    }

    @Override
    public void googleLogoutSuccess() {

    }

    @Override
    public void googleLogoutFail() {

    }


}
