/*
 * Collects a new email address and checks that it is non-empty and well formed. It then sends it
 * through ModifyEmail on an IO thread, with the LoginManager token, while a loading dialog is
 * shown. The Boolean result comes back on the main thread: true shows the sent-email toast and
 * closes the screen, and false keeps it open with a failure toast so the user can try again.
 */
package com.zenrivio.anytrans.view.login;

import android.os.Bundle;
import android.view.KeyEvent;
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
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import welbezo.login.ModifyEmail;

public class ModifyEmailActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_email);
        initView();
    }
    
    private void initView() {
        back = findViewById(R.id.back);
        done = findViewById(R.id.done);
        email = findViewById(R.id.email);
        setListenner();
    }

    private void setListenner() {
        back.setOnClickListener(view ->{
            finish();
        });
        // The done button is the only path that submits; the keyboard's done action only hides the
        // keyboard.
        done.setOnClickListener(view->{
            realModify();
        });
        email.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {//IME_ACTION_DONE = 6
                    email.clearFocus();
                    EditTextUtils.closeKeyboard(ModifyEmailActivity.this);

                }
                // Returning false lets the default editor action handling run as well.
                return false;
            }
        });
    }

    private void realModify() {
        // Empty input is checked first, so it gets its own message instead of the invalid-format
        // one.
        if (email.getText().toString().length()<=0){
            Toast.makeText(this,R.string.email_can_not_null,Toast.LENGTH_SHORT).show();
            return;
        }
        if (!EditTextUtils.isEmail(email.getText().toString())){
            Toast.makeText(this,R.string.school_fail_email,Toast.LENGTH_SHORT).show();
            return;
        }
        // The keyboard is closed before the loading dialog appears.
        EditTextUtils.closeKeyboard(this);
        LoadingDialogUtil.show(this);
        BaseOberver<Boolean> observer = new BaseOberver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                handleModifyResult(aBoolean);
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(ModifyEmailActivity.this,R.string.school_failed,Toast.LENGTH_SHORT).show();
                LoadingDialogUtil.dismiss();
            }
        };
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            try {
                ModifyEmail modifyEmail = new ModifyEmail();
                String mail = email.getText().toString();
                emitter.onNext(modifyEmail.modifyEmail(LoginManager.getInstance().getToken(),mail));
            }catch (Exception e){
                System.out.printf("ex:"+e.getMessage());
                throw new Exception("register user info ex:"+e.getMessage());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    /**
     * Called on the main thread for each emitted result, and it dismisses the dialog first
     * whatever the result.
     */
    private void handleModifyResult(boolean result) {
        LoadingDialogUtil.dismiss();
        if (result){
            Toast.makeText(this,R.string.sended_email,Toast.LENGTH_SHORT).show();
            finish();
        }else {
            Toast.makeText(this,R.string.sended_email_fail,Toast.LENGTH_SHORT).show();
        }
    }
    
    private ImageView back;
    private TextView done;
    private EditText email;
}
