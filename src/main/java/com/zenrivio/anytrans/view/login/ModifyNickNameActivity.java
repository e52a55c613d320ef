/*
 * Edits the account nickname, starting from the value in the intent extra "nickname". Two flags
 * track the edit: modified turns true on the first text change and stays true. savaModified is
 * true only after done has found a changed name, and a later edit or a failed save resets it. The
 * back button uses the flags to either finish at once or first ask through SetDialogView whether
 * to save. A save sends the text through UserInformation.setUserInfo on an IO thread; on success
 * it stores the name in LoginManager, posts a ModifyPersonInforMessage and closes.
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
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.eventbus.ModifyPersonInforMessage;
import com.zenrivio.anytrans.rx.BaseOberver;
import com.zenrivio.anytrans.util.EditTextUtils;
import com.zenrivio.anytrans.util.LoadingDialogUtil;
import com.zenrivio.anytrans.view.activity.BaseActivity;
import com.zenrivio.anytrans.widget.SetDialogView;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.core.ObservableOnSubscribe;
import io.reactivex.rxjava3.schedulers.Schedulers;

import welbezo.basicmodel.UserInfoData;
import welbezo.user.UserInformation;

public class ModifyNickNameActivity extends BaseActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_nickname);
        initView();
    }

    private void initView() {
        back = findViewById(R.id.back);
        done = findViewById(R.id.done);
        nickName = findViewById(R.id.nick_name);
        initialNickName = getIntent().getStringExtra("nickname");
        // The text is set before setListenner adds the watcher, so this initial fill does not mark
        // the screen as modified.
        nickName.setText(initialNickName);
        setListenner();
    }

    private void setListenner() {
        // Asks whether to save when leaving with unsaved changes
        back.setOnClickListener(view->{
            // There are three cases: a save already started through done, an unsaved edit, and no
            // edit at all. Only the middle case shows the dialog.
            if (savaModified){
                finish();
            } else if (!savaModified && modified){
                SetDialogView setDialogView = new SetDialogView(this);
                setDialogView.setCancelable(true);
                setDialogView.setDialog(this, new SetDialogView.CallBack() {
                    @Override
                    public void confirm(View view) {
                        // Confirm sends the current text without the equality check that done
                        // applies, then closes the screen.
                        realModify();
                        finish();
                    }

                    @Override
                    public void cancel(View view) {
                        finish();
                    }
                },R.string.save_modify,R.string.save_modify_ex,getString(R.string.not_modify),getString(R.string.confirm));
            }else if (!savaModified&&!modified){
                finish();
            }
        });
        done.setOnClickListener(view->{
            // Only a nickname that differs from the initial one is sent; an unchanged one does
            // nothing and leaves savaModified false.
            if (savaModify()){
                realModify();
            }
        });
        nickName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Any change, even typing the original name back, sets modified, and clearing
                // savaModified makes back ask again after further edits.
                newNickName = nickName.getText().toString();
                savaModified = false;
                modified = true;
            }
        });
        nickName.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {//IME_ACTION_DONE = 6
                    nickName.clearFocus();
                    EditTextUtils.closeKeyboard(ModifyNickNameActivity.this);

                }
                return false;
            }
        });
    }

    // Returns true when the nickname differs from the initial one
    private boolean savaModify() {
        newNickName = nickName.getText().toString();
        // Compares against the value from the intent, not the last saved one. With an initial
        // "abc", the text "abc" returns false and "abcd" returns true and sets savaModified.
        if (initialNickName.equals(newNickName)){
            savaModified = false;
            return false;
        }
        savaModified = true;
        return true;
    }

    private void realModify() {
        LoadingDialogUtil.show(this);
        BaseOberver<Boolean> observer = new BaseOberver<Boolean>() {
            @Override
            public void onNext(Boolean aBoolean) {
                handleModifyResult(aBoolean);
            }

            @Override
            public void onError(Throwable e) {
                // Resetting savaModified makes a later back tap ask about saving again instead of
                // finishing.
                savaModified = false;
                Toast.makeText(ModifyNickNameActivity.this,R.string.school_failed,Toast.LENGTH_SHORT).show();
                LoadingDialogUtil.dismiss();
            }
        };
        Observable.create((ObservableOnSubscribe<Boolean>) emitter -> {
            try {
                UserInfoData userInfoData = new UserInfoData();
                userInfoData.setNickname(nickName.getText().toString());
                UserInformation information = new UserInformation();
                emitter.onNext(information.setUserInfo(LoginManager.getInstance().getToken(),userInfoData));
            }catch (Exception e){
                System.out.printf("ex:"+e.getMessage());
                throw new Exception("register user info ex:"+e.getMessage());
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(observer);
    }

    private void handleModifyResult(boolean result) {
        LoadingDialogUtil.dismiss();
        if (result){
            Toast.makeText(this,R.string.modify_succeed,Toast.LENGTH_SHORT).show();
            ModifyPersonInforMessage message = new ModifyPersonInforMessage(1);
            // newNickName holds the text last read by savaModify or the watcher, which is the text
            // just sent.
            LoginManager.getInstance().setNickname(newNickName);
            EventBusSendMsg.post(message);
            finish();
        }else {
            savaModified = false;
            Toast.makeText(this,R.string.modify_fail,Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Dismisses the loading dialog in case the activity is destroyed while a request is still
        // running.
        LoadingDialogUtil.dismiss();
    }
    
    /**
     * True once done has found a changed name; edits, errors and failed saves clear it.
     */
    private boolean savaModified;
    /**
     * Set by the first text change and never cleared.
     */
    private boolean modified;
    private ImageView back;
    private TextView done;
    private EditText nickName;
    private String initialNickName;
    private String newNickName;
}
