/*
 * Shows the signed-in profile for one linked third-party service and lets the user unlink that
 * service or reload the profile from the server. The service name arrives as the intent extra
 * "category" and the screen title as "title"; the avatar, nickname and email come from
 * LoginManager. Unlinking asks for confirmation through SetDialogView and calls UnBindingServer on
 * an io thread. It then removes that service's entries from the stored oauth list and posts a
 * BindigAccountResult event before closing. Refresh fetches user info with the stored token and
 * saves it as the new login state.
 */
package com.zenrivio.anytrans.view.login;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.eventbus.BindigAccountResult;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.rx.BaseOberver;
import com.zenrivio.anytrans.util.LoadingDialogUtil;
import com.zenrivio.anytrans.view.activity.BaseActivity;
import com.zenrivio.anytrans.widget.SetDialogView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.Iterator;
import java.util.List;

import welbezo.basicmodel.LoginResult;
import welbezo.basicmodel.UserInfoData;
import welbezo.bean.Oauths;
import welbezo.login.UnBindingServer;
import welbezo.user.UserInformation;

public class DeBindingAccountActivity extends BaseActivity {

    private ImageView back;
    private ImageView refresh;
    private TextView done;
    private TextView title;
    private TextView nickNmae;
    private TextView email;
    private ImageView icon;
    /**
     * Service name that selects which stored oauth entries are unlinked on the server and then
     * pruned locally.
     */
    private String category;

    private LinearLayout deBinding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_debinding_account);

        initView();
    }

    private void initView() {
        Intent intent=getIntent();
        back = (ImageView) findViewById(R.id.back);
        title=findViewById(R.id.title);
        title.setText(intent.getStringExtra("title"));
        category=intent.getStringExtra("category");
        icon=findViewById(R.id.icon);
        ImageLoader.getInstance().displayImage(LoginManager.getInstance().getAvatar(), icon,
                new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.user_01)
                        .showImageForEmptyUri(R.mipmap.user_01).showImageOnFail(R.mipmap.user_01)
                        .displayer(new RoundedBitmapDisplayer(360)).cacheOnDisk(true).build());
        done=findViewById(R.id.done);
        nickNmae=findViewById(R.id.user_name);
        nickNmae.setText(LoginManager.getInstance().getNickname());
        deBinding=findViewById(R.id.debinding_bg);
        email=findViewById(R.id.email);
        email.setText(LoginManager.getInstance().getEmail());
        refresh=findViewById(R.id.refresh);
        setListenner();
    }

    private void setListenner() {
        // Back and done both just close the screen without any request.
        back.setOnClickListener(v -> finish());
        done.setOnClickListener(v -> finish());
        deBinding.setOnClickListener(v -> {
            SetDialogView setDialogView=new SetDialogView(this);
            setDialogView.setCancelable(true);
            setDialogView.setDialog(this, new SetDialogView.CallBack() {
                @Override
                public void confirm(View view) {
                    // Starts the request and then dismisses the dialog; the request runs
                    // asynchronously, so the dismissal is not held up by it.
                    realDeBinding();
                    setDialogView.disMissDialog();
                }

                @Override
                public void cancel(View view) {
                    setDialogView.disMissDialog();
                }
            },R.string.debinding,R.string.comfirm_debinding,getString(R.string.cancel),getString(R.string.confirm));
        });
        refresh.setOnClickListener(v -> realRefresh());
    }

    private void realRefresh() {
        // Spins the refresh icon about its own centre, one full turn every 500 ms, until cancel()
        // is called in onNext or onError.
        RotateAnimation rotateAnimator=new RotateAnimation(0.0f,360.0f, Animation.RELATIVE_TO_SELF,0.5f,
                Animation.RELATIVE_TO_SELF,0.5f);
        rotateAnimator.setDuration(500);
        rotateAnimator.setRepeatCount(Animation.INFINITE);
        refresh.startAnimation(rotateAnimator);
        BaseOberver<UserInfoData> updateUserInfo=new BaseOberver<UserInfoData>() {
            @Override
            public void onNext(UserInfoData value) {
                rotateAnimator.cancel();
                if(value.isIs_success()){
                    // Rebuilds a LoginResult from the fetched profile so savaLoginState can store
                    // it. The token is carried over from LoginManager, and updateUi then reads the
                    // saved values back.
                    LoginResult loginResult=new LoginResult();
                    loginResult.setIs_success(true);
                    loginResult.setEmail(value.getEmail());
                    loginResult.setNickname(value.getNickname());
                    loginResult.setLang(value.getLang());
                    loginResult.setCountry(value.getCountry());
                    loginResult.setIs_active(value.getIs_active());
                    loginResult.setAvatar(value.getAvatar());
                    loginResult.setIs_password(value.isIs_password());
                    loginResult.setToken(LoginManager.getInstance().getToken());
                    loginResult.setOauths(value.getOauths());
                    LoginManager.getInstance().savaLoginState(DeBindingAccountActivity.this,loginResult);
                    updateUi();
                }else{
                    // A 401 code means the stored token is no longer accepted, so the login state
                    // is cleared. Other failure codes only stop the animation and show nothing.
                    if(value.getCode()==401){
                        Toast.makeText(DeBindingAccountActivity.this,R.string.userinfor_invalid,Toast.LENGTH_LONG).show();
                        LoginManager.getInstance().removeLoginState(DeBindingAccountActivity.this);
                    }
                }
            }
            @Override
            public void onError(Throwable e) {
                rotateAnimator.cancel();
                Toast.makeText(DeBindingAccountActivity.this,R.string.school_failed,Toast.LENGTH_SHORT).show();
            }
        };
        // Exceptions are rethrown with a prefix so Observable.create hands them to onError on the
        // main thread.
        Observable.<UserInfoData>create(emitter -> {
            try {
                UserInformation userInformation=new UserInformation();
                emitter.onNext(userInformation.getUserInfo(LoginManager.getInstance().getToken()));
            }catch (Exception ex){
                System.out.printf("ex:"+ex.getMessage());
                throw new Exception("register user info ex:"+ex.getMessage());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(updateUserInfo);
    }

    /**
     * Reads every value back from LoginManager, so it must run after savaLoginState has stored the
     * fresh profile.
     */
    private void updateUi() {
        ImageLoader.getInstance().displayImage(LoginManager.getInstance().getAvatar(), icon,
                new DisplayImageOptions.Builder().showImageOnLoading(R.mipmap.user_01)
                        .showImageForEmptyUri(R.mipmap.user_01).showImageOnFail(R.mipmap.user_01)
                        .displayer(new RoundedBitmapDisplayer(360)).cacheOnDisk(true).build());

        nickNmae.setText(LoginManager.getInstance().getNickname());
        email.setText(LoginManager.getInstance().getEmail());
    }

    private void realDeBinding() {
        // Dismissed in onError or at the start of handleDeBindingFResult.
        LoadingDialogUtil.show(this);
        BaseOberver<Boolean> unBinding=new BaseOberver<Boolean>() {
            @Override
            public void onNext(Boolean value) {
                // Each emitted value is handled separately.
                handleDeBindingFResult(value);
            }

            @Override
            public void onError(Throwable e) {
                Toast.makeText(DeBindingAccountActivity.this,R.string.school_failed,Toast.LENGTH_SHORT).show();
                LoadingDialogUtil.dismiss();
            }
        };
        Observable.<Boolean>create(emitter -> {
            try {

                UnBindingServer unBindingServer = new UnBindingServer();
                // Emits one result per stored oauth whose service equals category. With a null
                // list or no match, it emits false.
                List<Oauths> list=LoginManager.getInstance().getOauths();
                if(list==null){
                    emitter.onNext(false);
                    return;
                }
                boolean matched=false;
                for(Oauths oauths:list){
                    if(oauths.getService().equals(category)){
                        matched=true;
                        emitter.onNext(unBindingServer.unBinding(LoginManager.getInstance().getToken(),oauths.getOauth_id(),category));
                    }
                }
                if(!matched){
                    emitter.onNext(false);
                }
            }catch (Exception ex){
                System.out.printf("ex:"+ex.getMessage());
                throw new Exception("register user info ex:"+ex.getMessage());
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(unBinding);
    }

    /**
     * On true, the local oauth list is pruned to match the server, listeners are notified through
     * the event bus, and the activity closes. A false value, including the no-match case, shows
     * the generic failure toast and keeps the screen open.
     */
    private void handleDeBindingFResult(boolean value) {
        LoadingDialogUtil.dismiss();
        if(value){
            Toast.makeText(this,R.string.debind_success,Toast.LENGTH_SHORT).show();
            changeOauths(LoginManager.getInstance().getOauths());
            EventBusSendMsg.post(new BindigAccountResult());
            finish();
        }else{
            Toast.makeText(this,R.string.school_failed,Toast.LENGTH_SHORT).show();
        }

    }
    /**
     * Removes every entry whose service equals category, using the iterator's own remove so the
     * list can change while it is walked, then stores the list back. For example, a list of three
     * entries with two for this service ends with one. A null or empty list is left as is, and
     * nothing is stored.
     */
    private void changeOauths(List<Oauths> oauths){
        if(oauths!=null&&oauths.size()>0){
            Iterator<Oauths> iterator=oauths.iterator();
            while(iterator.hasNext()){
                Oauths oauth=iterator.next();
                // Calling equals on category means an entry with a null service is skipped rather
                // than compared.
                if(category.equals(oauth.getService())){
                    iterator.remove();
                }
            }
            LoginManager.getInstance().setOauths(oauths);
        }
    }

}
