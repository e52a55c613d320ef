/*
 * Shows the signed-in user's profile from LoginManager: avatar, nickname, country, email, password
 * state and linked accounts. Each row opens the screen that edits it. Tapping the avatar opens the
 * image picker, then a square crop; the cropped file is saved as the local avatar, shown,
 * uploaded, and the returned URL written to the profile. EventBus registration follows view setup
 * and ends in onDestroy. Posted changes refresh the nickname, country or bound accounts, and a
 * failed login result closes the screen. Google and Facebook sign-in results arrive through
 * onActivityResult.
 */
package com.zenrivio.anytrans.view.login;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.text.TextUtils;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.eventbus.BindigAccountResult;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.eventbus.ModifyPersonInforMessage;
import com.zenrivio.anytrans.googlefirebase.login.TrackLoginRegisterProcess;
import com.zenrivio.anytrans.loginlistener.GoogleSignListener;
import com.zenrivio.anytrans.rx.RxJavaUtil;
import com.zenrivio.anytrans.util.Base64Util;
import com.zenrivio.anytrans.util.FileUtil;
import com.zenrivio.anytrans.util.SavePreference;
import com.zenrivio.anytrans.view.activity.BaseActivity;
import com.zenrivio.anytrans.view.thirdpartylogin.FacebookLogin;
import com.zenrivio.anytrans.view.thirdpartylogin.GoogleLogin;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import welbezo.basicmodel.LoginResult;
import welbezo.basicmodel.UserInfoData;
import welbezo.bean.HeadImageUploadRespData;
import welbezo.bean.Oauths;
import welbezo.user.ChangeAvatar;
import welbezo.user.UserInformation;

/**
 * Implements the Google connection and sign-in listener interfaces and passes itself to
 * GoogleLogin; every one of those callback bodies is empty.
 */
public class PersonalInforActivity extends BaseActivity implements GoogleApiClient.OnConnectionFailedListener, GoogleSignListener {

    private ImageView back;
    private TextView done,nickName,realNickName,realCountry,country,email,realEmail,psw,setPsw;
    private TextView google,googleBindState,facebook,facebookBindState,twitter,twitterBindState;
    private ImageView headIcon;
    private TextView head;

    /**
     * Last account links read from LoginManager, replaced on each BindigAccountResult event.
     */
    private List<Oauths> oauths;
    /**
     * Scratch list that each setOauths call fills and then empties, so every call starts from an
     * empty list.
     */
    private List<String> serviceNames = new ArrayList<>();


    private static final int REQ_PIC = 1;  //system pic
    private static final int REQ_CROP = 2; //Crop pic

    private Uri mImageUri;  // The original pic
    private Uri mSmallUri; //The pic after cutting

    private FacebookLogin faceBookLogin;
    private GoogleLogin googleLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_personal_infor);

        initView();

        // Registered after initView, so every view an event handler touches already exists.
        EventBus.getDefault().register(this);
    }

    private void initView() {

        // Created before any click listener is set, so the bind handlers and onActivityResult find
        // both helpers in place.
        googleLogin = new GoogleLogin(this,this);
        faceBookLogin = new FacebookLogin(this);

        back = (ImageView) findViewById(R.id.back);
        done = (TextView) findViewById(R.id.done);
        head = (TextView) findViewById(R.id.head);
        headIcon = (ImageView) findViewById(R.id.head_icon);



        // A locally cropped avatar takes precedence over the remote avatar URL. Both branches use
        // the same placeholder for loading, empty and failed images, a 360 corner radius and disk
        // caching.
        if (!TextUtils.isEmpty(LoginManager.getInstance().getAvatar_local())){
            ImageLoader.getInstance().displayImage(LoginManager.getInstance().getAvatar_local(), headIcon,
                    new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.mipmap.user_01)
                            .showImageForEmptyUri(R.mipmap.user_01)
                            .showImageOnFail(R.mipmap.user_01)
                            .displayer(new RoundedBitmapDisplayer(360))
                            .cacheOnDisk(true).build());
        }else{
            ImageLoader.getInstance().displayImage(LoginManager.getInstance().getAvatar(), headIcon,
                    new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.mipmap.user_01)
                            .showImageForEmptyUri(R.mipmap.user_01)
                            .showImageOnFail(R.mipmap.user_01)
                            .displayer(new RoundedBitmapDisplayer(360))
                            .cacheOnDisk(true).build());
        }

        nickName = (TextView) findViewById(R.id.nick_name);
        realNickName = (TextView) findViewById(R.id.real_nick);
        realCountry = (TextView) findViewById(R.id.real_country);
        country = (TextView) findViewById(R.id.country);
        email = (TextView) findViewById(R.id.email);
        realEmail = (TextView) findViewById(R.id.real_email);
        psw = (TextView) findViewById(R.id.psw);
        setPsw = (TextView) findViewById(R.id.psw_setted);
        google = (TextView) findViewById(R.id.google);
        googleBindState = (TextView) findViewById(R.id.bind_1);
        facebook = (TextView) findViewById(R.id.facebook);
        facebookBindState = (TextView) findViewById(R.id.bind_2);
        twitter = (TextView) findViewById(R.id.twitter);
        twitterBindState = (TextView) findViewById(R.id.bind_3);



        initInfor();
        setOnClickListener();

    }

    /**
     * Country falls back to the device locale's display name, which is also stored back into
     * LoginManager so the country editor receives it. An unverified email is wrapped in the
     * unverified format string.
     */
    private void initInfor() {

        realNickName.setText(LoginManager.getInstance().getNickname());

        if(com.zenrivio.anytrans.util.encryption.base.TextUtils.isEmpty(LoginManager.getInstance().getCountry())){
            Locale locale = Locale.getDefault();
            LoginManager.getInstance().setCountry(locale.getDisplayCountry());
            realCountry.setText(locale.getDisplayCountry());
        }else{
            realCountry.setText(LoginManager.getInstance().getCountry());
        }

        if(LoginManager.getInstance().isActiveState()){
            realEmail.setText(LoginManager.getInstance().getEmail());
        }else{
            realEmail.setText(String.format(getString(R.string.unverified),LoginManager.getInstance().getEmail()));
        }

        // Uses the same password-login flag that gates account binding and chooses between the
        // modify and set password screens.
        setPsw.setText(LoginManager.getInstance().isPasswordLogin() ? R.string.setted : R.string.set_now);

        oauths = LoginManager.getInstance().getOauths();
        setOauths(oauths);

    }

    /**
     * A null list leaves the bind labels unchanged. For each of google, facebook and twitter, the
     * label becomes bound or bind-now, and the row's selected state records the binding; the click
     * handlers read that state to choose unbinding over signing in.
     */
    private void setOauths(List<Oauths> oauths){
        if(oauths == null){
            return;
        }

        for (Oauths oauth : oauths){
            serviceNames.add(oauth.getService());
        }

        googleBindState.setText(serviceNames.contains("google") ? R.string.binded : R.string.bind_now);
        google.setSelected(serviceNames.contains("google"));

        facebookBindState.setText(serviceNames.contains("facebook") ? R.string.binded : R.string.bind_now);
        facebook.setSelected(serviceNames.contains("facebook"));

        twitterBindState.setText(serviceNames.contains("twitter") ? R.string.binded : R.string.bind_now);
        twitter.setSelected(serviceNames.contains("twitter"));

        // Emptied so the next call, e.g. after a BindigAccountResult event, does not keep names of
        // accounts that have since been unbound.
        serviceNames.clear();
    }

    private void setOnClickListener(){
        back.setOnClickListener(view->{
            finish();
        });

        done.setOnClickListener(view->{
            finish();
        });

        nickName.setOnClickListener(view->{
            Intent intent = new Intent();
            intent.setClass(this,ModifyNickNameActivity.class);
            intent.putExtra("nickname",realNickName.getText().toString());
            startActivity(intent);
        });

        // Accounts with password login edit their existing password; the others go to the
        // set-password screen.
        psw.setOnClickListener(view->{
            Intent intent = new Intent();
            if (LoginManager.getInstance().isPasswordLogin()){
                intent.setClass(this,ModifyPasswordActivity.class);
            }else{
                intent.setClass(this,SetPasswordActivity.class);
            }
            startActivity(intent);
        });

        email.setOnClickListener(view->{
            Intent intent = new Intent();
            intent.setClass(this,ModifyEmailActivity.class);
            startActivity(intent);
        });

        head.setOnClickListener(view->{
            Intent intent = new Intent(Intent.ACTION_PICK);
            intent.setType("image/*");
            startActivityForResult(intent,REQ_PIC);
        });

        country.setOnClickListener(view->{
            Intent intent = new Intent();
            intent.setClass(this,ModifyCountryActivity.class);
            intent.putExtra("country",LoginManager.getInstance().getCountry());
            startActivity(intent);
        });

        // Binding and unbinding both require password login first. A bound account opens
        // DeBindingAccountActivity with a display title and a category key; an unbound one starts
        // Google sign-in with this activity as listener.
        google.setOnClickListener(view->{

            //First determine whether the user has password login
            if (!LoginManager.getInstance().isPasswordLogin()){
                Toast.makeText(this,R.string.please_set_psw,Toast.LENGTH_SHORT).show();
                return;
            }

            //selected means the account is already bound
            if (google.isSelected()){
                Intent intent = new Intent();
                intent.setClass(this,DeBindingAccountActivity.class);
                intent.putExtra("title",getString(R.string.google));
                intent.putExtra("category","google");
                startActivity(intent);
            }else{
                googleLogin.setGoogleSignListener(this);
                googleLogin.signIn();
            }
        });

        facebook.setOnClickListener(view->{

            //First determine whether the user has password login
            if (!LoginManager.getInstance().isPasswordLogin()){
                Toast.makeText(this,R.string.please_set_psw,Toast.LENGTH_SHORT).show();
                return;
            }

            if (facebook.isSelected()) {
                Intent intent = new Intent();
                intent.setClass(this, DeBindingAccountActivity.class);
                intent.putExtra("title", getString(R.string.facebook));
                intent.putExtra("category", "facebook");
                startActivity(intent);
            }else{
                // The channel is recorded in the shared tracking map before the Facebook login
                // starts.
                TrackLoginRegisterProcess.trackMap.put("channel","facebook");
                faceBookLogin.login();
            }
        });

        // Twitter binding is not offered; the row only shows a notice.
        twitter.setOnClickListener(view->{
            Toast.makeText(this,R.string.pasuse_cant_use,Toast.LENGTH_SHORT).show();
        });



    }


    /**
     * Take the complete picture and crop it
     */
    private void crop() {
        File croppedImageFile = createImageFile();
        if (croppedImageFile == null) {
            return;
        }

        mSmallUri = Uri.fromFile(croppedImageFile);

        // Asks a crop activity for a 1:1 crop scaled to 800 by 800 pixels. The JPEG is written to
        // mSmallUri instead of being returned in the result intent; the REQ_CROP branch of
        // onActivityResult then reads mSmallUri.
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(mImageUri, "image/*");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", 800);
        intent.putExtra("outputY", 800);
        intent.putExtra("scale", true);
        intent.putExtra("return-data", false);
        intent.putExtra("output", mSmallUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        intent.putExtra("noFaceDetection", false);
        intent.putExtra("circleCrop", "true");
        startActivityForResult(intent, REQ_CROP);
    }

    /**
     * Builds the name from the current time to the second (pattern JPEG_yyyyMMdd_HHmmss_.jpg) in
     * the app's external Pictures directory, so two crops within one second reuse the same name.
     */
    private File createImageFile() {
        String timeStamp = "JPEG_" + new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_";
        File storageDir = getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return new File(storageDir, timeStamp + ".jpg");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Every request code other than 16, including REQ_PIC and REQ_CROP, is first passed to the
        // Facebook callback manager. Code 16 is parsed as a Google sign-in result, and a failure
        // there only shows a toast.
        if (requestCode != 16) {
            faceBookLogin.getCallbackManager().onActivityResult(requestCode, resultCode, data);
        }else{
            try {
                GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
                googleLogin.relGoogleLogin(result);
            } catch (Exception e) {
                Toast.makeText(this, R.string.login_failed, Toast.LENGTH_LONG).show();
            }
        }

        // Picker and crop results are handled only when the step completed; a cancelled pick or
        // crop leaves the avatar as it was.
        if (Activity.RESULT_OK != resultCode) {
            return;
        }


        switch (requestCode) {
            case REQ_PIC:
                // The picked image's URI becomes the crop source read by crop().
                mImageUri = data.getData();
                crop();
                break;
            case REQ_CROP:
                if (null != mSmallUri) {
                    // The local URI is persisted and set in LoginManager before the upload, so the
                    // new avatar shows even if the upload fails. A type 2 ModifyPersonInforMessage
                    // is then posted, which this screen's own handler does not act on.
                    SavePreference.save(this,"login_avastar_local",mSmallUri.toString());
                    LoginManager.getInstance().setAvatar_local(mSmallUri.toString());
                    handleModifyResult(true);
                    ImageLoader.getInstance().displayImage(mSmallUri.toString(), headIcon,
                            new DisplayImageOptions.Builder()
                                    .showImageOnLoading(R.mipmap.user_01)
                                    .showImageForEmptyUri(R.mipmap.user_01)
                                    .showImageOnFail(R.mipmap.user_01)
                                    .displayer(new RoundedBitmapDisplayer(360))
                                    .cacheOnDisk(true).build());
                    uploadHeadIcon();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Posts only when passed true; the single caller always passes true.
     */
    private void handleModifyResult(boolean result) {
        if(result){
            EventBusSendMsg.post(new ModifyPersonInforMessage(2));
        }
    }

    /**
     * Passes the cropped file's path as input; the upload sends the Base64 of its UTF-8 file name
     * along with the path. Any exception is swallowed and leaves the response null, in which case
     * the second callback does nothing. Otherwise the returned URL replaces the avatar in
     * LoginManager and is saved to the profile.
     */
    private void uploadHeadIcon() {
        new RxJavaUtil<>().syncRun(mSmallUri.getPath(), input -> {
            String fileName = FileUtil.getFileName(input);
            ChangeAvatar changeAvatar = new ChangeAvatar();
            HeadImageUploadRespData headImageUploadRespData = null;
            try {
                headImageUploadRespData = changeAvatar.UploadAvatar(LoginManager.getInstance().getToken(),
                        Base64Util.ecode(fileName.getBytes("utf-8")), mSmallUri.getPath());
            } catch (Exception ar) {
            }

            return headImageUploadRespData;
        }, respData -> {
            if(respData != null) {
                final String avatar = respData.getUrl();
                LoginManager.getInstance().setAvatar(avatar);
                modifyHeadicon(avatar);
            }
        });
    }

    /**
     * Sends a UserInfoData with only the avatar set. An IOException is printed and reported as
     * false, and the result callback ignores the outcome either way. The empty-string input is not
     * used.
     */
    private void modifyHeadicon(final String avatart) {
        new RxJavaUtil<>().syncRun("", input -> {
            UserInfoData userInfoData = new UserInfoData();
            userInfoData.setAvatar(avatart);
            UserInformation userInformation = new UserInformation();
            boolean result = false;
            try {
                result = userInformation.setUserInfo(LoginManager.getInstance().getToken(), userInfoData);
            } catch (IOException e) {
                e.printStackTrace();
            }
            return result;
        }, isSuccess -> {
        });
    }

    /**
     * Refreshes the nickname or country after it was modified
     * @param message
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ModifyPersonInforMessage message){
        // Only types 1 and 3 are handled; other types, including the 2 this screen posts after a
        // crop, are ignored.
        switch (message.getType()){
            case 1:
                //nickname
                realNickName.setText(LoginManager.getInstance().getNickname());
                break;
            case 3:
                //country
                realCountry.setText(LoginManager.getInstance().getCountry());
                break;
        }
    }

    /**
     * 登录状态失效时关闭页面
     * @param resultEvent
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginResult resultEvent) {
        // Closes only when the result reports failure.
        if(!resultEvent.isIs_success()){
            finish();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(BindigAccountResult resultEvent) {
        // Rereads the links from LoginManager and redraws the bind rows.
        oauths = LoginManager.getInstance().getOauths();
        setOauths(oauths);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
        // Guarded so onDestroy does not unregister an object that is not registered.
        if(EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {

    }

    @Override
    public void googleLoginSuccess() {

    }

    @Override
    public void googleLoginFail() {

    }

    @Override
    public void googleLogoutSuccess() {

    }

    @Override
    public void googleLogoutFail() {

    }
}
