/*
 * Collects an email address and asks the server to send a password-recovery message to it. The
 * send button checks the address format first. An invalid address reveals the error label and
 * shows a toast, and any later edit hides the label again. A valid address goes to
 * sendFindPassWordEmail.findPassWord on an io thread, and the Boolean result comes back to
 * handSendResult on the main thread.
 */
package com.zenrivio.anytrans.view.login;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.rx.BaseOberver;
import com.zenrivio.anytrans.util.EditTextUtils;
import com.zenrivio.anytrans.util.LoadingDialogUtil;
import com.zenrivio.anytrans.view.activity.BaseActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import welbezo.login.sendFindPassWordEmail;

public class ForgetPasswordActivity extends BaseActivity {
    private ImageView back;
    private EditText email;
    private TextView sendEmail;
    private TextView error;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgetpassword);

        initView();
    }

    private void initView() {
        back = (ImageView) findViewById(R.id.back);
        email = (EditText) findViewById(R.id.et_email);
        sendEmail=findViewById(R.id.send_email);
        // Setting selected gives the send button its selected appearance from the start.
        sendEmail.setSelected(true);
        error=findViewById(R.id.error);
        setOnClickListener();
    }

    private void setOnClickListener() {
        back.setOnClickListener(v -> finish());
        email.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any edit hides the format error until the next failed send attempt.
                error.setVisibility(View.GONE);
            }
        });
        email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // On the keyboard's done action the field loses focus and the keyboard closes.
                // Returning false lets the default editor-action handling run as well.
                if(actionId== EditorInfo.IME_ACTION_DONE){
                    email.clearFocus();
                    EditTextUtils.closeKeyboard(ForgetPasswordActivity.this);
                }
                return false;
            }
        });
        sendEmail.setOnClickListener(v -> {
            if (EditTextUtils.isEmail(email.getText().toString()))
                realSendEmail();
            else{
                error.setVisibility(View.VISIBLE);
                Toast.makeText(this,R.string.school_fail_email,Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void realSendEmail() {
        // Dismissed in onError or at the start of handSendResult.
        LoadingDialogUtil.show(this);
        BaseOberver<Boolean> baseOberver=new BaseOberver<Boolean>() {
            @Override
            public void onNext(Boolean value) {
               handSendResult(value);
            }
            @Override
            public void onError(Throwable e) {
                Toast.makeText(ForgetPasswordActivity.this,R.string.school_failed,Toast.LENGTH_SHORT).show();
                LoadingDialogUtil.dismiss();
            }
        };

        // A thrown exception is rethrown with a prefixed message and reaches onError on the main
        // thread.
        Observable.<Boolean>create(emitter -> {
            try {
                sendFindPassWordEmail passWordEmail=new sendFindPassWordEmail();
                emitter.onNext(passWordEmail.findPassWord(email.getText().toString()));
            }catch (Exception ex){
                System.out.printf("ex:"+ex.getMessage());
                throw new Exception("register user info ex:"+ex.getMessage());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(baseOberver);
    }

    /**
     * True shows the sent message and false the send-failed message, both as long toasts; the
     * screen stays open either way.
     */
    private void handSendResult(boolean value) {
        LoadingDialogUtil.dismiss();
        if(value){
            Toast.makeText(ForgetPasswordActivity.this,R.string.sended_email, Toast.LENGTH_LONG).show();
        }else{
            Toast.makeText(ForgetPasswordActivity.this,R.string.sended_email_fail, Toast.LENGTH_LONG).show();
        }

    }
}
