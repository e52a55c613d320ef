/*
 * Lets a logged-in user change their password. The screen has three fields: the old password and
 * the new one entered twice. The done button runs realModify, which validates locally and then
 * sends the change request on the io scheduler. Each text watcher hides and clears the shared
 * error label, so a stale message disappears as soon as any field is edited. The eye icon toggles
 * masking of the old-password field only. A successful change clears the login state and sends the
 * user to LoginRegisterActivity; a rejected old password is shown in the error label.
 */
package com.zenrivio.anytrans.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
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
import io.reactivex.rxjava3.core.ObservableEmitter;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import welbezo.basicmodel.UserInfoData;
import welbezo.login.ModifyPassword;

public class ModifyPasswordActivity extends BaseActivity {

    private ImageView back;
    private TextView done,error;
    private EditText old_psw, new_psw1, new_psw2;
    private ImageView seePsw;
    /**
     * Read before it is flipped in the eye-icon handler, so each click applies the mode chosen by
     * the previous flip and then inverts the flag.
     */
    private boolean showPsw = false;  //不显示密码

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_password);

        initView();

    }

    private void initView() {

        back = (ImageView) findViewById(R.id.back);
        done = (TextView) findViewById(R.id.done);
        error = (TextView) findViewById(R.id.error);
        seePsw = (ImageView) findViewById(R.id.see_psw);
        old_psw = (EditText) findViewById(R.id.old_psw);
        new_psw1 = (EditText) findViewById(R.id.new_psw1);
        new_psw2 = (EditText) findViewById(R.id.new_psw2);

        setListenner();
    }

    /**
     * Shows the eye icon only while the old-password field holds at least one character; the
     * old-password watcher calls it on every edit.
     */
    private void hasText() {
        if (old_psw.getText().toString().length() > 0) {
            seePsw.setVisibility(View.VISIBLE);
        } else {
            seePsw.setVisibility(View.GONE);
        }
    }

    private void setListenner() {

        back.setOnClickListener(view->{
            finish();
        });

        old_psw.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                hasText();
                error.setVisibility(View.GONE);
                error.setText(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        new_psw1.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                error.setVisibility(View.GONE);
                error.setText(null);
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        new_psw2.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                error.setVisibility(View.GONE);
                error.setText(null);
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        seePsw.setOnClickListener(view->{
            //根据状态切换密码的显示方式
            if (showPsw) {
                //如果选中，显示密码
                seePsw.setSelected(true);
                old_psw.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
            } else {
                //否则隐藏密码
                seePsw.setSelected(false);
                old_psw.setTransformationMethod(PasswordTransformationMethod.getInstance());
            }
            showPsw = !showPsw;
        });


        done.setOnClickListener(view->{

            realModify();
        });
    }


    /**
     * Checks run in a fixed order, and each failure returns early with a toast. The order is: both
     * new fields empty, either one shorter than 6 characters, the two not matching, then new equal
     * to old. Only after all pass is the loading dialog shown and the request started.
     */
    private void realModify() {

        // Only the both-empty case is caught here. If just one field is empty, e.g. new_psw1 empty
        // and new_psw2 "abcdef", the length check below rejects it instead.
        if (TextUtils.isEmpty(new_psw1.getText()) && TextUtils.isEmpty(new_psw2.getText())) {
            Toast.makeText(this, R.string.enter_new_psw, Toast.LENGTH_SHORT).show();
            error.setVisibility(View.VISIBLE);
            error.setText(R.string.enter_new_psw);
            return;
        }

        // This rejection shows only a toast and leaves the error label unchanged.
        if (new_psw1.getText().toString().length() < 6 || new_psw2.getText().toString().length() < 6) {
            Toast.makeText(this, R.string.psw_atleast_6, Toast.LENGTH_SHORT).show();
            return;
        }

        if (!new_psw1.getText().toString().equals(new_psw2.getText().toString())) {
            Toast.makeText(this, R.string.not_fit, Toast.LENGTH_SHORT).show();
            error.setVisibility(View.VISIBLE);
            error.setText(R.string.not_fit);
            return;
        }

        // Compared against new_psw2, which at this point equals new_psw1 because the mismatch
        // check above passed.
        if(old_psw.getText().toString().equals(new_psw2.getText().toString())){
            Toast.makeText(this, R.string.new_old_cant_equal, Toast.LENGTH_SHORT).show();
            error.setVisibility(View.VISIBLE);
            error.setText(R.string.new_old_cant_equal);
            return;
        }

        // This dialog is dismissed on both outcomes: in onError and at the start of handleModifyResult.
        LoadingDialogUtil.show(this);

        BaseOberver baseOberver = new BaseOberver<UserInfoData>() {

            @Override
            public void onNext(final UserInfoData userInfoData) {
                handleModifyResult(userInfoData);
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(ModifyPasswordActivity.this, R.string.school_failed, Toast.LENGTH_SHORT).show();
                LoadingDialogUtil.dismiss();
            }
        };
        // The request runs on the io scheduler, and the result is delivered on the main thread so
        // handleModifyResult and onError can touch views.
        Observable.create(new ObservableOnSubscribe<UserInfoData>() {
            @Override
            public void subscribe(ObservableEmitter<UserInfoData> e) throws Exception {
                try {
                    // The token comes from LoginManager, and the field texts are read inside the
                    // subscription. Any exception is rethrown, so the observer's onError runs,
                    // shows a failure toast and dismisses the dialog.
                    UserInfoData result = new ModifyPassword().modifyPassword(LoginManager.getInstance().getToken(),old_psw.getText().toString(),new_psw1.getText().toString(),new_psw1.getText().toString());
                    e.onNext(result);
                } catch (Exception ex) {
                    System.out.printf("ex:" + ex.getMessage());
                    throw new Exception("register user info ex:" + ex.getMessage());
                }
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(baseOberver);
    }

    /**
     * On success the stored login is removed and this screen is closed before
     * LoginRegisterActivity starts, so the user must sign in again. On failure, only code 422 with
     * the incorrect-credentials text among the auth errors is reported; any other failure just
     * closes the dialog without a message.
     */
    private void handleModifyResult(UserInfoData result) {
        LoadingDialogUtil.dismiss();
        if(result.isIs_success()){
            Toast.makeText(this,R.string.relogin,Toast.LENGTH_SHORT).show();
            LoginManager.getInstance().removeLoginState(this);
            finish();
            Intent intent = new Intent();
            intent.setClass(this, LoginRegisterActivity.class);
            startActivity(intent);
        }else {
            if (result.getCode() == 422) {
                if (result.getUserInfoErrorResult().getErrors().getAuth().contains("Your email address or password is incorrect.")){
                    Toast.makeText(this, R.string.old_psw_error, Toast.LENGTH_SHORT).show();
                    error.setVisibility(View.VISIBLE);
                    error.setText(R.string.old_psw_error);
                }
            }
        }

    }

}
