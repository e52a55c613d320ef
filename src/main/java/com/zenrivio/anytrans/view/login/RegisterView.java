/*
 * A sign-up form built on ConstraintLayout. It validates the email and both password fields
 * locally, then sends the registration request on an IO thread through RxJava. On success it saves
 * the returned account as the login state and asks its CallBack to finish the activity. The terms
 * sentence gets two clickable spans that open the user clauses and privacy policy pages. While
 * attached to a window it also listens on the default EventBus for a LoginResult, so a successful
 * login posted elsewhere closes the screen too. setCallBack must be called before either success
 * path runs, since both call callBack directly.
 */
package com.zenrivio.anytrans.view.login;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.cmodel.web.WebViewUtil;
import com.zenrivio.anytrans.googlefirebase.login.TrackLoginRegisterProcess;
import com.zenrivio.anytrans.rx.BaseOberver;
import com.zenrivio.anytrans.util.EditTextUtils;
import com.zenrivio.anytrans.util.LoadingDialogUtil;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import welbezo.basicmodel.LoginResult;
import welbezo.basicmodel.RegisterResult;
import welbezo.bean.RegisterReqData;
import welbezo.register.OwnRegister;

/**
 * 注册界面
 */
public class RegisterView extends ConstraintLayout {

    private EditText email,psw,psw_ex;
    private TextView register, regulation;
    /**
     * Kept from construction and used for strings, toasts, the loading dialog and saving the login
     * state.
     */
    private Context context;
    /**
     * Set only through setCallBack and null until then.
     */
    private CallBack callBack;

    /**
     * Every method has an empty default, so a host overrides only what it needs; this view itself
     * calls only finishActivity.
     */
    public interface CallBack{
        default void register(){}
        default void back(){}
        default void finishActivity(){}
        default void closeKeyboard(){}
    }

    /**
     * All three constructors end in initView, so the child views and listeners exist as soon as
     * any constructor returns.
     */
    public RegisterView(@NonNull Context context) {
        super(context);
        initView(context,null);
    }

    public RegisterView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initView(context,attrs);
    }

    public RegisterView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context,attrs);
    }

    /**
     * Inflates register_view into this layout, so findViewById works right after. The view registers
     * on the EventBus when attached and unregisters on detach, so one that is never attached is
     * never registered.
     */
    private void initView(Context context, AttributeSet attrs){
        this.context = context;
        inflate(context, R.layout.register_view, this);
        register = findViewById(R.id.register);
        register.setSelected(true);
        email = findViewById(R.id.et_email);
        psw = findViewById(R.id.et_psw);
        psw_ex = findViewById(R.id.et_psw_ex);
        regulation = findViewById(R.id.regulation);
        setOnClickListener();
    }

    private void setOnClickListener() {
        register.setOnClickListener(view -> realRegister());
        psw_ex.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
                // Only the Done action on the confirm field clears focus and hides the keyboard;
                // returning false still lets the editor run its own handling for the action.
                if (i == EditorInfo.IME_ACTION_DONE) {
                    psw_ex.clearFocus();
                    EditTextUtils.closeKeyboard(context);        //关闭输入法
                }
                return false;
            }
        });
        setRegulationClickListener();
        regulation.setOnClickListener(view -> {});
    }

    /** 添加条款先关的可点击效果 */
    private void setRegulationClickListener(){
        SpannableString spannableString = new SpannableString(context.getString(R.string.please_receieve_ex));
        String clauseStr = context.getString(R.string.user_clauses);
        // Each link's start is found by searching the full sentence for the link text, so the
        // translated sentence must contain both link strings verbatim, or indexOf gives -1 and
        // setSpan rejects it. For example, in "Agree to Terms and Privacy" with "Terms" as the
        // clause text, the span covers 9 to 14.
        int clauseStart = context.getString(R.string.please_receieve_ex).indexOf(clauseStr);
        String privacyStr = context.getString(R.string.privacy_policy);
        int privacyStart = context.getString(R.string.please_receieve_ex).indexOf(privacyStr);
        String tailStr = context.getString(R.string.please_receieve_ex);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                WebViewUtil.lookTermsAndPrivacy(context, context.getString(R.string.user_clauses_url), context.getString(R.string.user_clauses));
            }
        }, clauseStart, clauseStart+clauseStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                WebViewUtil.lookTermsAndPrivacy(context, context.getString(R.string.privacy_policy_url), context.getString(R.string.privacy_policy));
            }
        }, privacyStart, privacyStart+privacyStr.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        regulation.setText(spannableString);
        // LinkMovementMethod routes taps to the ClickableSpans; without it the spans are drawn but
        // never receive clicks.
        regulation.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * 点击注册按钮时
     */
    private void realRegister() {
        // The channel is put into the shared tracking map before validation, so it is recorded
        // even when validation fails and no request is sent.
        TrackLoginRegisterProcess.trackMap.put("channel", "userpassword");
        // The checks run in a fixed order and stop at the first failure with a single toast: an
        // empty field, the email format, a minimum length of 6, then whether the two passwords
        // match. For example, "abc12" and "abc123" fail the length check and never reach the match
        // check.
        if (email.getText().toString().length() <= 0 || psw.getText().toString().length() <= 0
                || psw_ex.getText().toString().length() <= 0){
            Toast.makeText(getContext(), R.string.can_not_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!EditTextUtils.isEmail(email.getText().toString())){
            Toast.makeText(getContext(), R.string.school_fail_email, Toast.LENGTH_SHORT).show();
            return;
        }
        if (psw.getText().toString().length() < 6 || psw_ex.getText().toString().length() < 6){
            Toast.makeText(getContext(), R.string.psw_atleast_6, Toast.LENGTH_SHORT).show();
            return;
        }
        if (!psw.getText().toString().equals(psw_ex.getText().toString())){
            Toast.makeText(getContext(), R.string.not_fit, Toast.LENGTH_SHORT).show();
            return;
        }
        // The dialog is dismissed either in onError or at the start of handleRegisResult, the two
        // outcomes of the request.
        LoadingDialogUtil.show(context);
        BaseOberver baseOberver = new BaseOberver<RegisterResult>() {
            @Override
            public void onNext(RegisterResult result) {
                handleRegisResult(result);
            }

            @Override
            public void onError(Throwable e) {
                LoadingDialogUtil.dismiss();
                Toast.makeText(context, R.string.school_failed, Toast.LENGTH_SHORT).show();
            }
        };
        // The texts are copied into finals on the main thread before the work moves to the IO
        // thread, so the background lambda never reads the EditTexts.
        final String emailStr = email.getText().toString();
        final String pswStr = psw.getText().toString();
        final String pswExStr = psw_ex.getText().toString();
        // The request runs on the IO scheduler and its result is delivered on the main thread.
        // RxJava turns an exception thrown inside create into onError, which shows the generic
        // failure toast.
        Observable.create(emitter -> {
            try {
                OwnRegister ownRegister = new OwnRegister();
                RegisterReqData data = new RegisterReqData();
                data.setEmail(emailStr);
                data.setPassword(pswStr);
                data.setPassword_confirmation(pswExStr);
                data.setProduct("AT-App (Android)");
                emitter.onNext(ownRegister.Register(data));
            }catch (Exception e){
                System.out.printf("ex:"+e.getMessage());
                throw new Exception("register user info ex:"+e.getMessage());
            }
        } ).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseOberver);
    }

    private void handleRegisResult(RegisterResult result){
        LoadingDialogUtil.dismiss();
        // On success the RegisterResult fields are copied one by one into a new LoginResult,
        // because savaLoginState takes a LoginResult.
        if (result.isIs_success()){
            Toast.makeText(getContext(), R.string.auto_login, Toast.LENGTH_LONG).show();
            LoginResult loginResult = new LoginResult();
            loginResult.setIs_success(result.isIs_success());
            loginResult.setEmail(result.getEmail());
            loginResult.setNickname(result.getNickname());
            loginResult.setLang(result.getLang());
            loginResult.setCountry(result.getCountry());
            loginResult.setToken(result.getToken());
            loginResult.setIs_active(result.isIs_active());
            loginResult.setAvatar(result.getAvatar());
            loginResult.setIs_password(result.isIs_password());
            loginResult.setOauths(result.getOauths());
            LoginManager.getInstance().savaLoginState(context, loginResult);
            TrackLoginRegisterProcess.trackComplete("loginregister_register_action");
            callBack.finishActivity();
        } else {
            // This branch reads getRegisterErrorResult whenever is_success is false, so a failed
            // result must carry it.
            TrackLoginRegisterProcess.trackMap.put("message",result.getRegisterErrorResult().getMessage());
            TrackLoginRegisterProcess.trackError("loginregister_register_action");
            // Only HTTP 422 is treated as field validation. Then the first email message and the
            // first password message are each shown as their own toast, and either may be absent.
            // Any other code gets the generic register_failed toast.
            if (result.getHttpCode() != 422){
                Toast.makeText(getContext(), R.string.register_failed, Toast.LENGTH_SHORT).show();
            } else {
                if (result.getRegisterErrorResult().getErrors().getEmail() != null){
                    Toast.makeText(getContext(), result.getRegisterErrorResult().getErrors().getEmail().get(0), Toast.LENGTH_SHORT).show();
                }
                if (result.getRegisterErrorResult().getErrors().getPassword() != null){
                    Toast.makeText(getContext(), result.getRegisterErrorResult().getErrors().getPassword().get(0), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }


    public void setCallBack(CallBack callBack){
        this.callBack = callBack;
    }

    /** 清除输入框内容 */
    protected void clearEditText(){
        email.setText(null);
        psw.setText(null);
        psw_ex.setText(null);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginResult result){
        if (result.isIs_success()){
            callBack.finishActivity();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // The isRegistered guard stops a repeat attach from registering twice, which EventBus
        // would reject with an exception.
        if(!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Unregistering on detach stops events reaching a view that is off screen and drops the
        // bus's reference to it.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }
}
