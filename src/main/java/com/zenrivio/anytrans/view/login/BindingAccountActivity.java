/*
 * Lets a user who signed in through a third-party service either link that sign-in to an
 * email-and-password account or register with the email alone, then stores the resulting login.
 * The launching intent supplies the service name, the third-party token, the avatar, the nickname
 * and a prefilled email. The category and token are kept in fields and sent with each request.
 * Both actions validate input on the main thread, call BindingOuath2.binding2 on an io thread, and
 * pass the LoginResult to handleBindingResult on the main thread, which saves the login and closes
 * the screen on success.
 */
package com.zenrivio.anytrans.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.cmodel.web.WebViewUtil;
import com.zenrivio.anytrans.googlefirebase.FirebaseClient;
import com.zenrivio.anytrans.rx.BaseOberver;
import com.zenrivio.anytrans.util.EditTextUtils;
import com.zenrivio.anytrans.util.LoadingDialogUtil;
import com.zenrivio.anytrans.util.encryption.base.TextUtils;
import com.zenrivio.anytrans.view.activity.BaseActivity;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import welbezo.basicmodel.LoginResult;
import welbezo.bean.RegisterReqData;
import welbezo.login.BindingOuath2;

public class BindingAccountActivity extends BaseActivity {
    private ImageView back;
    private TextView pass;
    private ImageView icon;
    private TextView pleaseBinding;
    private TextView userName;
    private EditText email;
    private EditText psw;
    private EditText psw_ex;
    private TextView confirm;
    private TextView regulation;
    /**
     * Service name from the intent extra "category"; it fills the prompt text and is sent as the
     * request's service.
     */
    private String category;
    /**
     * Token from the intent extra "third_token", passed unchanged in both request variants.
     */
    private String token;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_binding_account);
        initView();
    }

    private void initView() {
        // All extras are read once here; an absent avatar URI falls back to the user_01 image
        // through showImageForEmptyUri.
        Intent intent=getIntent();
        category=intent.getStringExtra("category");
        token=intent.getStringExtra("third_token");
        back = (ImageView) findViewById(R.id.back);
        pass=findViewById(R.id.pass);
        icon=findViewById(R.id.user_icon);
        ImageLoader.getInstance().displayImage(intent.getStringExtra("avatar"), icon,
                new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.user_01)
                        .showImageForEmptyUri(R.mipmap.user_01).showImageOnFail(R.mipmap.user_01)
                        .displayer(new RoundedBitmapDisplayer(360)).cacheOnDisk(true).build());
        pleaseBinding=findViewById(R.id.please_binding_account);
        // please_binding_account is a format pattern whose argument is filled with the service
        // name from the intent.
        pleaseBinding.setText(String.format(
                getString(R.string.please_binding_account),intent.getStringExtra("category")));
        userName=findViewById(R.id.user_name);
        userName.setText(intent.getStringExtra("nickname"));
        email=findViewById(R.id.email);
        email.setText(intent.getStringExtra("email"));
        // Moves the cursor to the end of the prefilled email so typing continues after it rather
        // than before it.
        email.setSelection(email.getText().length());
        psw=findViewById(R.id.et_psw);
        psw_ex=findViewById(R.id.et_psw_ex);
        confirm=findViewById(R.id.confirm);
        // Setting selected drives the view's selected drawable state; it is not changed anywhere
        // else on this screen.
        confirm.setSelected(true);
        regulation=findViewById(R.id.regulation);
        setListener();
    }
    private void setListener() {
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the "giveup" result before closing; the hardware back key goes through
                // this same handler via onKeyDown.
                FirebaseClient.send("loginregister_account_bind","result","giveup");
                finish();
            }
        });
        // The pass action registers with the email only and skips the password fields.
        pass.setOnClickListener(v -> registerNotBinding());
        // The cursor becomes visible on the first tap in each password field.
        psw.setOnClickListener(v -> psw.setCursorVisible(true));
        psw_ex.setOnClickListener(v -> psw_ex.setCursorVisible(true));
        confirm.setOnClickListener(v -> realBinding());
        regulation.setOnClickListener(v -> {

        });
        setRegulationClickListener();
    }

    /**
     * Turns the two phrases inside please_receieve_ex_continue into tappable links. Each phrase is
     * located with indexOf, and a ClickableSpan covering exactly its length is attached. For
     * example, a phrase starting at index 10 with 8 characters gets the span 10 to 18. The span is
     * exclusive at both edges, so text inserted next to it is not absorbed into it.
     */
    private void setRegulationClickListener(){
        SpannableString spannableString =new SpannableString(getString(R.string.please_receieve_ex_continue));
        String userClauses=getString(R.string.user_clauses);
        int indexClauses=getString(R.string.please_receieve_ex_continue).indexOf(userClauses);
        String privacyPolicy=getString(R.string.privacy_policy);
        int indexPrivacy=getString(R.string.please_receieve_ex_continue).indexOf(privacyPolicy);

        String mesTxt = getString(R.string.please_receieve_ex_continue);
        // Opens the user terms page in the in-app web view, passing its URL and title.
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewUtil.lookTermsAndPrivacy(BindingAccountActivity.this, getString(R.string.user_clauses_url), getString(R.string.user_clauses));
            }
        }, indexClauses, indexClauses+userClauses.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                WebViewUtil.lookTermsAndPrivacy(BindingAccountActivity.this, getString(R.string.privacy_policy_url), getString(R.string.privacy_policy));
            }
        }, indexPrivacy, indexPrivacy+privacyPolicy.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        regulation.setText(spannableString);
        // LinkMovementMethod routes taps to the ClickableSpans; without it the links are drawn but
        // do not react.
        regulation.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Validates in a fixed order and stops at the first failure with a toast: any empty field,
     * then email format, then a minimum of six characters, then equality of the two passwords. For
     * example, "abc12" in both fields fails the length check. "abc123" and "abc124" pass that
     * check but fail the match check.
     */
    private void realBinding() {
        if(TextUtils.isEmpty(email.getText().toString())||psw.getText().toString().length()<=0||psw_ex.getText().toString().length()<=0){
            Toast.makeText(this, R.string.can_not_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if(!EditTextUtils.isEmail(email.getText().toString())){
            Toast.makeText(this,R.string.school_fail_email,Toast.LENGTH_SHORT).show();
            return;
        }
        if(psw.getText().toString().length()<6||psw_ex.getText().toString().length()<6){
            Toast.makeText(this, R.string.psw_atleast_6, Toast.LENGTH_SHORT).show();
            return;
        }
        if(!psw.getText().toString().equals(psw_ex.getText().toString())){
            Toast.makeText(this, R.string.not_fit, Toast.LENGTH_SHORT).show();
            return ;
        }
        // The loading dialog shown here is dismissed either in onError or at the start of
        // handleBindingResult.
        LoadingDialogUtil.show(this);
        BaseOberver<LoginResult> bindingObserver=new BaseOberver<LoginResult>() {
            @Override
            public void onNext(LoginResult value) {
                handleBindingResult(value);
            }
            @Override
            public void onError(Throwable e) {
                LoadingDialogUtil.dismiss();
                FirebaseClient.send("loginregister_account_bind","result","error");
                Toast.makeText(BindingAccountActivity.this,R.string.school_failed,Toast.LENGTH_SHORT).show();
            }
        };
        // The request runs on an io thread. An exception from binding2 is rethrown with a prefix,
        // and Observable.create delivers it to onError on the main thread.
        Observable.<LoginResult>create(emitter -> {
            try {
                BindingOuath2 binding2 = new BindingOuath2();
                RegisterReqData registerReqData = new RegisterReqData();
                registerReqData.setEmail(email.getText().toString());
                registerReqData.setPassword(psw.getText().toString());
                registerReqData.setPassword_confirmation(psw_ex.getText().toString());
                registerReqData.setService(category);
                registerReqData.setToken(token);
                // Fixed product identifier, sent with requests from both paths.
                registerReqData.setProduct("AT-App (Android)");
                emitter.onNext(binding2.binding2(registerReqData));
            }catch (Exception ex){
                System.out.printf("ex:"+ex.getMessage());
                throw new Exception("register user info ex:"+ex.getMessage());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(bindingObserver);
    }

    /**
     * Same flow as realBinding, but only the email is checked and sent; the request carries no
     * password fields.
     */
    private void registerNotBinding() {
        if(android.text.TextUtils.isEmpty(email.getText().toString())){
            Toast.makeText(this, R.string.email_can_not_null, Toast.LENGTH_SHORT).show();
            return;
        }
        if(!EditTextUtils.isEmail(email.getText().toString())){
            Toast.makeText(this,R.string.school_fail_email,Toast.LENGTH_SHORT).show();
            return;
        }
        LoadingDialogUtil.show(this);
        BaseOberver<LoginResult> bindingObserver=new BaseOberver<LoginResult>() {
            @Override
            public void onNext(LoginResult value) {
                handleBindingResult(value);
            }
            @Override
            public void onError(Throwable e) {
                FirebaseClient.send("loginregister_account_bind","result","error");
                Toast.makeText(BindingAccountActivity.this,R.string.school_failed,Toast.LENGTH_SHORT).show();
                LoadingDialogUtil.dismiss();
            }
        };

        Observable.<LoginResult>create(emitter -> {
            try {
                BindingOuath2 binding2 = new BindingOuath2();
                RegisterReqData registerReqData = new RegisterReqData();
                registerReqData.setEmail(email.getText().toString());
                registerReqData.setService(category);
                registerReqData.setToken(token);
                registerReqData.setProduct("AT-App (Android)");
                emitter.onNext(binding2.binding2(registerReqData));
            }catch (Exception ex){
                System.out.printf("ex:"+ex.getMessage());
                throw new Exception("register user info ex:"+ex.getMessage());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(bindingObserver);
    }

    /**
     * Shared by both request paths and run on the main thread; it always dismisses the loading
     * dialog before branching.
     */
    private void handleBindingResult(LoginResult value) {
        LoadingDialogUtil.dismiss();
        if(value.isIs_success()){
            FirebaseClient.send("loginregister_account_bind","result","success");
            // The toasts use the application context, so they stay visible after finish() closes
            // this activity.
            Toast.makeText(MainApplication.getContext(),R.string.login_succeed,Toast.LENGTH_SHORT).show();
            // Persists the returned login through LoginManager before the screen closes.
            LoginManager.getInstance().savaLoginState(MainApplication.getContext(),value);
            finish();
        }else{
            FirebaseClient.send("loginregister_account_bind","result","error");
            // A 422 response carries validation errors per field. The first email message and the
            // first password message are each shown when present, so both can appear one after the
            // other. Any other failure shows the generic register_failed text.
            if(value.getHttpCode()==422){
                if(value.getLoginErrorResult().getErrors().getEmail()!=null){
                    Toast.makeText(MainApplication.getContext(),(CharSequence) value.getLoginErrorResult().getErrors().getEmail().get(0),Toast.LENGTH_SHORT).show();
                }
                if(value.getLoginErrorResult().getErrors().getPassword()!=null){
                    Toast.makeText(MainApplication.getContext(),(CharSequence) value.getLoginErrorResult().getErrors().getPassword().get(0),Toast.LENGTH_SHORT).show();
                }

            }else{
                Toast.makeText(MainApplication.getContext(),R.string.register_failed,Toast.LENGTH_SHORT).show();
            }
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK){
            // The back key reuses the back button's handler, so the giveup event is sent and the
            // activity finishes. Returning true keeps the default back handling from also running.
            back.performClick();
            return true;
        }else {
            return super.onKeyDown(keyCode, event);
        }
    }
}
