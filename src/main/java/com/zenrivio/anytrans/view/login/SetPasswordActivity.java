/*
 * Lets a signed-in user choose a new password. Two fields are validated locally, and the change is
 * sent with the stored login token on an IO thread. On success the saved login state is removed
 * and LoginRegisterActivity is started so the user signs in again. The error line shows the empty
 * and mismatch messages, and typing in either field hides it again.
 */
package com.zenrivio.anytrans.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.rx.BaseOberver;
import com.zenrivio.anytrans.util.LoadingDialogUtil;
import com.zenrivio.anytrans.view.activity.BaseActivity;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import welbezo.login.ModifyPassword;

/**
 * 设置密码界面
 */
public class SetPasswordActivity extends BaseActivity {

    private ImageView back;
    private TextView error, done;        //错误信息，Done按钮
    private EditText new_psw1, new_psw2;  //新密码1：输入密码， 新密码2：确认密码


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_set_password);
        initView();
    }

    private void initView() {
        back = findViewById(R.id.back);
        done = findViewById(R.id.done);
        error = findViewById(R.id.error);
        new_psw1 = findViewById(R.id.new_psw1);
        new_psw2 = findViewById(R.id.new_psw2);
        setListenner();
    }

    private void setListenner() {
        back.setOnClickListener(v -> finish());
        new_psw1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //输入框内容改变前
            }

            // Any edit to either field hides and clears the error line, so a stale message never
            // stays beside new input.
            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //输入框内容改变中
                error.setVisibility(View.GONE);
                error.setText(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                //输入框内容改变后

            }
        });
        new_psw2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //输入框内容改变前
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                //输入框内容改变中
                error.setVisibility(View.GONE);
                error.setText(null);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                //输入框内容改变后

            }
        });
        done.setOnClickListener(v -> {
            realSet();
        });
    }

    /**
     * 验证输入是否符合修改密码条件
     */
    private boolean checkModify(){
        // The empty message appears only when both fields are empty. With just one empty, the
        // length check below fails instead and shows only the 6-character toast.
        if (TextUtils.isEmpty(new_psw1.getText()) && TextUtils.isEmpty(new_psw2.getText())){
            Toast.makeText(SetPasswordActivity.this, R.string.enter_new_psw, Toast.LENGTH_SHORT).show();
            error.setVisibility(View.VISIBLE);
            error.setText(R.string.enter_new_psw);
            return false;
        }
        // For example, "abc12" in either field stops here. This check shows only a toast, while
        // the empty and mismatch checks also fill the error line.
        if (new_psw1.getText().toString().length() < 6 || new_psw2.getText().toString().length() < 6){
            Toast.makeText(SetPasswordActivity.this, R.string.psw_atleast_6, Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!new_psw1.getText().toString().equals(new_psw2.getText().toString())){
            Toast.makeText(this, R.string.not_fit, Toast.LENGTH_SHORT).show();
            error.setVisibility(View.VISIBLE);
            error.setText(R.string.not_fit);
            return false;
        }
        return true;
    }

    /**
     * 开始处理修改
     */
    private void realSet(){
        if (!checkModify()){
            return;
        }
        // The dialog is dismissed in logOut on success or in onError on failure.
        LoadingDialogUtil.show(SetPasswordActivity.this);
        BaseOberver baseOberver = new BaseOberver<Boolean>() {
            @Override
            public void onNext(Boolean result) {
                logOut();
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(SetPasswordActivity.this, R.string.school_failed, Toast.LENGTH_SHORT).show();
                LoadingDialogUtil.dismiss();
            }
        };
        Observable.create(emitter -> {
            try {
                ModifyPassword modifyPassword = new ModifyPassword();
                // Runs on the IO thread with the stored token. A reply that is not successful and
                // a thrown exception both end in onError; RxJava routes an exception thrown inside
                // create there, and it shows the generic failure toast.
                if(modifyPassword.modifyPassword(LoginManager.getInstance().getToken(), "", new_psw1.getText().toString(), new_psw1.getText().toString()).isIs_success()){
                    emitter.onNext(true);
                } else {
                    emitter.onError(new Exception("modify password failed"));
                }
            }catch (Exception e){
                System.out.printf("ex:"+e.getMessage());
                throw new Exception("register user info ex:"+e.getMessage());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseOberver);
    }

    /** 修改密码成功，退出到登录界面 */
    private void logOut() {
        LoadingDialogUtil.dismiss();
        Toast.makeText(SetPasswordActivity.this, R.string.relogin,Toast.LENGTH_LONG).show();
        // 清除已经登录成功后的信息
        LoginManager.getInstance().removeLoginState(SetPasswordActivity.this);
        // The login state was removed before this, so the login screen that follows starts with no
        // stored session.
        finish();
        Intent intent = new Intent();
        intent.setClass(SetPasswordActivity.this, LoginRegisterActivity.class);
        startActivity(intent);
    }


}
