/*
 * Builds the email-and-password login panel as a custom layout. initView inflates the layout and
 * wires the listeners, and text changes show or hide the field labels and password controls. The
 * login button validates input, then runs the login request on an IO thread. The result comes back
 * on the main thread to handleLoginResult, which dismisses the loading dialog, records a tracking
 * event, and either reports success to the host through CallBack.back and saves the login state,
 * or shows an error toast. The host must supply a CallBack with setCallBack, and while attached
 * the view also receives LoginResult events from the default EventBus.
 */
package com.zenrivio.anytrans.view.login;

import android.content.Context;
import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.googlefirebase.login.TrackLoginRegisterProcess;
import com.zenrivio.anytrans.rx.BaseOberver;
import com.zenrivio.anytrans.util.EditTextUtils;
import com.zenrivio.anytrans.util.LoadingDialogUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import welbezo.basicmodel.LoginResult;
import welbezo.bean.LoginReqData;
import welbezo.login.OwnLogin;

public class LoginView extends ConstraintLayout {
    /**
     * Called from every constructor. It finds each child after inflating R.layout.login_view into
     * this view, so the fields are set only once it has run, and it wires listeners last because
     * they use those fields.
     */
    private void initView(Context context, AttributeSet attrs) {
        this.context = context;
        inflate(context, R.layout.login_view, this);
        login = findViewById(R.id.login);
        // The login button starts in the selected state, and nothing in this class clears it.
        login.setSelected(true);
        forgetPsw = findViewById(R.id.forget_psw);
        register = findViewById(R.id.register);
        seePsw = findViewById(R.id.see_psw);
        clearPsw = findViewById(R.id.clear_psw);
        email = findViewById(R.id.et_email);
        passWord = findViewById(R.id.et_psw);
        tvAccount = findViewById(R.id.tv_email);
        tvPsw = findViewById(R.id.tv_psw);
        setOnClickListener();
    }

    private void setOnClickListener() {
        // Delegates to the host's CallBack, so setCallBack must have been called before the user
        // taps register, or callBack is null here.
        register.setOnClickListener( view -> callBack.register());
        login.setOnClickListener(view -> realLogin());
        
        // Both text watchers call hasText, so every edit to either field re-evaluates the labels
        // and controls of both fields.
        passWord.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                hasText();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        passWord.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {//IME_ACTION_DONE = 6
                    passWord.clearFocus();
                    EditTextUtils.closeKeyboard(context);
                }
                // Returning false leaves the event unconsumed, so the default editor action
                // handling still runs after the keyboard is closed.
                return false;
            }
        });
        passWord.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    passWord.setSelected(false);
                } else {
                    passWord.setSelected(false);
                }
            }
        });
        
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                hasText();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }

        });
        email.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    email.setSelected(false);
                } else {
                    email.setSelected(false);
                }
            }
        });
        clearPsw.setOnClickListener(view -> {
            // Clearing the text fires the password watcher, so hasText then hides the label, the
            // visibility toggle and this clear button itself.
            passWord.setText(null);
        });
        // Toggles between showing and hiding the password text
        seePsw.setOnClickListener(view -> {
            // showPsw names the mode this tap applies, and it is flipped afterwards. It starts
            // true, so the first tap applies the shown mode.
            if (showPsw) {
                seePsw.setSelected(true);
                passWord.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                // Changing the transformation method can move the cursor, so it is put back at the
                // end; with 8 characters typed, the selection goes to index 8.
                passWord.setSelection(passWord.getText().length());
            } else {
                seePsw.setSelected(false);
                passWord.setTransformationMethod(PasswordTransformationMethod.getInstance());
                passWord.setSelection(passWord.getText().length());
            }
            showPsw = !showPsw;
        });

        // Opens the forgot-password screen, using the view's own context to start the activity.
        forgetPsw.setOnClickListener(view -> {
            Intent intent = new Intent();
            intent.setClass(getContext(), ForgetPasswordActivity.class);
            getContext().startActivity(intent);
        });
    }

    /**
     * Shows each field's label only while that field has text, and the password's visibility
     * toggle and clear button follow the same rule. Typing one character into an empty password
     * shows all three password controls, and deleting it hides them again.
     */
    private void hasText() {
        int emailLength = email.getText().toString().length();
        if (emailLength > 0) {
            tvAccount.setVisibility(VISIBLE);
        } else {
            tvAccount.setVisibility(GONE);
        }
        int passwordLength = passWord.getText().toString().length();
        if (passwordLength > 0) {
            tvPsw.setVisibility(VISIBLE);
            seePsw.setVisibility(VISIBLE);
            clearPsw.setVisibility(VISIBLE);
        } else {
            tvPsw.setVisibility(GONE);
            seePsw.setVisibility(GONE);
            clearPsw.setVisibility(GONE);
        }
    }

    // Validates the input, then logs in on an IO thread and handles the result on the main thread
    private void realLogin() {
        // The channel entry goes into the shared tracking map before validation, so it is set even
        // when the attempt stops at one of the toasts below.
        TrackLoginRegisterProcess.trackMap.put("channel", "userpassword");
        // The empty check comes before the format check, so an empty email shows the empty-field
        // message rather than the invalid-email one.
        if (email.getText().toString().length()<=0||passWord.getText().toString().length()<=0){
            Toast.makeText(getContext(), R.string.can_not_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!EditTextUtils.isEmail(email.getText().toString())){
            Toast.makeText(getContext(),  R.string.school_fail_email, Toast.LENGTH_SHORT).show();
            return;
        }

        // The dialog shown here is dismissed either in onError or at the start of
        // handleLoginResult.
        LoadingDialogUtil.show(context);
        BaseOberver<LoginResult> loginOberver = new BaseOberver<LoginResult>() {
            @Override
            public void onNext(LoginResult loginResult) {
                handleLoginResult(loginResult);
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialogUtil.dismiss();
                Toast.makeText(context, R.string.school_failed, Toast.LENGTH_SHORT).show();
            }
        };
        // The login call runs on an IO scheduler and the observer is switched to the main thread,
        // so handleLoginResult and the toasts run on the UI thread.
        Observable.create((ObservableOnSubscribe<LoginResult>) emitter -> {
            try {
                OwnLogin ownLogin = new OwnLogin();
                LoginReqData loginReqData = new LoginReqData();
                loginReqData.setEmail(email.getText().toString());
                loginReqData.setPassword(passWord.getText().toString());
                loginReqData.setProduct("AT-App (Android)");
                LoginResult result = ownLogin.login(loginReqData);
                emitter.onNext(result);
            }catch (Exception e){
                System.out.printf("ex:"+e.getMessage());
                // Throwing from inside the create block makes RxJava deliver the error to the
                // observer's onError, which dismisses the dialog and shows the generic failure
                // toast.
                throw new Exception("register user info ex:"+e.getMessage());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(loginOberver);
    }

    /**
     * Runs on the main thread. On success the host is told to go back before the login state is
     * saved through LoginManager. On failure the server message is added to the tracking map
     * before the error event is recorded, and the toast depends on the HTTP code.
     */
    private void handleLoginResult(LoginResult result) {
        LoadingDialogUtil.dismiss();
        if (result.isIs_success()) {
            TrackLoginRegisterProcess.trackComplete("loginregister_login_action");
            Toast.makeText(getContext(), R.string.login_succeed, Toast.LENGTH_LONG).show();
            callBack.back();
            LoginManager.getInstance().savaLoginState(context, result);
        } else {
            TrackLoginRegisterProcess.trackMap.put("message",result.getLoginErrorResult().getMessage());
            TrackLoginRegisterProcess.trackError("loginregister_login_action");
            if (result.getHttpCode() == 422) {// wrong account or password
                Toast.makeText(getContext(), R.string.login_idorpass_incorrect, Toast.LENGTH_LONG).show();
            } else {
                Toast.makeText(getContext(), R.string.login_failed, Toast.LENGTH_LONG).show();
            }
        }
    }

    /**
     * Receives every LoginResult posted to the default EventBus while this view is registered, on
     * the main thread. Only a successful result acts, closing the view through the host's
     * callback; a failed one is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginResult loginResult) {
        if (loginResult.isIs_success()) {
            callBack.back();
        }
    }


    /**
     * The mode the next tap on the eye icon applies, flipped by the toggle in setOnClickListener.
     */
    private boolean showPsw = true;
    private Context context;
    private TextView login;
    private TextView forgetPsw;
    private TextView register;
    private ImageView clearPsw;
    private ImageView seePsw;
    /**
     * Supplied by the host through setCallBack; the register button, a successful login and the
     * event handler all call into it.
     */
    private CallBack callBack;
    private EditText email;
    private EditText passWord;
    private TextView tvAccount;
    private TextView tvPsw;

    /**
     * Each constructor hands the context to initView, which inflates and wires the view.
     */
    public LoginView(Context context) {
        super(context);
        initView(context, null);
    }

    public LoginView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public LoginView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }
    
    // Registration happens on attach and is undone on detach, so a view that is never attached
    // is never registered, and one attached again receives LoginResult events again.
    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRegistered check keeps a repeated attach from registering the view twice.
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregisters only when registered, so a detach without a prior register makes no
        // unregister call.
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * Every method has an empty default body, so a host overrides only the calls it needs.
     */
    public interface CallBack {
        default void back(){}
        

        default void register(){}
        default void closeKeyboard(){}

    }
}
