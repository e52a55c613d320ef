/*
 * A navigation drawer panel that shows the account header (avatar, nickname, email, verification
 * link) and a set of menu entries. initView inflates the layout, restores any saved login into
 * LoginManager, refreshes it from the server, and subscribes to EventBus login and profile events
 * and to BackupManager new-photo reports. Every menu click goes first to MainMenuVM.handleNewDraw
 * and then to CallBack.close, and the backup entry also uses lastTimeBackUp, which the backup
 * listener fills in. The context passed in has to be an Activity, because it is cast to one for
 * MainMenuVM.
 */
package com.zenrivio.anytrans.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.snackbar.Snackbar;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.backup.BackupManager;
import com.zenrivio.anytrans.eventbus.ModifyPersonInforMessage;
import com.zenrivio.anytrans.rx.BaseOberver;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.SavePreference;
import com.zenrivio.anytrans.view.login.LoginManager;
import com.zenrivio.anytrans.view.login.VerificationEmail;
import com.zenrivio.anytrans.viewmodel.connect.MainMenuVM;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import welbezo.basicmodel.LoginResult;
import welbezo.basicmodel.UserInfoData;
import welbezo.bean.Oauths;
import welbezo.user.UserInformation;

public class DrawerLayoutContent extends ConstraintLayout implements View.OnClickListener{

    private Context context;
    private CallBack callBack;
    private TextView nicknameText, emailText, verifyText;
    private ImageView icon;
    private ConstraintLayout pleaseLogin;
    private TextView achivement, downPc, shareLink, verification, scan, backup, guidePc, guidePhone, guideWeb, message, setting;
    private MainMenuVM mainMenuVM;
    private boolean login;
    /**
     * -1 means no new-photo date has been reported yet; findNewPhoto stores the date when the
     * count is positive, and onClick passes it on to openNewPhotoActivity.
     */
    private long lastTimeBackUp = -1;
    /**
     * Kept in a field so that onAttachedToWindow can register it again after onDetachedFromWindow
     * has cleared it from the BackupManager singleton.
     */
    private BackupManager.CallBack newPhotoListener;

    public DrawerLayoutContent(Context context) {
        super(context);
        initView(context, null);
    }

    public DrawerLayoutContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context, attrs);
    }

    public DrawerLayoutContent(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView(context, attrs);
    }

    public void setCallBack(CallBack callBack) {
        this.callBack = callBack;
    }

    /**
     * The order matters: inflation comes first so the lookups find the children, verifyText is
     * looked up before setOnClickListener uses it, and initLogin runs after the text views exist
     * because checkLogin writes to them.
     */
    private void initView(Context context, AttributeSet attrs) {
        inflate(context, R.layout.drawer_layout_content, this);
        this.context = context;
        // Throws ClassCastException if this view is inflated with a context that is not an
        // Activity.
        mainMenuVM = new MainMenuVM((Activity) context, context);
        login = false;
        // The two-argument findViewById below also makes this view the click listener.
        pleaseLogin = findViewById(R.id.title_login, true);
        icon = findViewById(R.id.icon_login);
        // Avatar source, in order of preference: a local avatar path, then the default icon when
        // logged out, then the remote avatar URL, which has no loading placeholder.
        if (!TextUtils.isEmpty(LoginManager.getInstance().getAvatar_local())) {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(R.mipmap.user_01)
                    .showImageForEmptyUri(R.mipmap.user_01)
                    .showImageOnFail(R.mipmap.user_01)
                    .displayer(new RoundedBitmapDisplayer(360))
                    .cacheOnDisk(true).build();
            ImageLoader.getInstance().displayImage(LoginManager.getInstance().getAvatar_local(), icon, options);
        } else if (!LoginManager.getInstance().isLoginState()) {
            icon.setImageResource(R.mipmap.user_01);
        } else {
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.mipmap.user_01)
                    .showImageOnFail(R.mipmap.user_01)
                    .displayer(new RoundedBitmapDisplayer(360))
                    .cacheOnDisk(true).build();
            ImageLoader.getInstance().displayImage(LoginManager.getInstance().getAvatar(), icon, options);
        }
        nicknameText = findViewById(R.id.tv_title1);
        emailText = findViewById(R.id.tv_title2);
        verifyText = findViewById(R.id.tv_title3);

        // Each of these entries is routed through onClick.
        achivement = findViewById(R.id.tv_achievement, true);
        shareLink = findViewById(R.id.share_link, true);
        scan = findViewById(R.id.scan, true);
        backup = findViewById(R.id.backup, true);
        guidePc = findViewById(R.id.guide_pc, true);
        guidePhone = findViewById(R.id.guide_phone, true);
        guideWeb = findViewById(R.id.guide_web, true);
        downPc = findViewById(R.id.down_pc, true);
        message = findViewById(R.id.message, true);
        setting = findViewById(R.id.setting, true);
        setOnClickListener();

        // When the count is positive, it stores the date, shows the count and enables the backup
        // entry with dark text. Otherwise only the count text is cleared; the entry stays
        // clickable, and onClick treats the empty count as nothing to back up.
        newPhotoListener = new BackupManager.CallBack() {
            @Override
            public void findNewPhoto(long lastDate, long newCount) {
                String number = newCount + "";
                if (newCount > 0) {
                    lastTimeBackUp = lastDate;
                    TextView count = findViewById(R.id.backup_count);
                    count.setText(number);
                    backup.setTextColor(Color.parseColor("#333333"));
                    backup.setEnabled(true);
                } else {
                    disableBackup();
                }
            }

            @Override
            public void disablePhoto() {
                disableBackup();
            }
        };
        BackupManager.getInstance().setNewPhotoListener(newPhotoListener);
        initLogin();
        EventBus.getDefault().register(this);
    }

    private void initLogin() {
        // Runs only when the saved "login_state" flag is set. It copies every saved login field
        // into LoginManager, draws the header from a result that only has the success flag set,
        // then asks the server for fresh user data.
        if (SavePreference.getBoolean(context, "login_state")) {
            LoginResult loginResult = new LoginResult();
            loginResult.setIs_success(true);
            LoginManager.getInstance().setLoginState(true);
            LoginManager.getInstance().setEmail(SavePreference.getStr(context, "login_email"));
            LoginManager.getInstance().setNickname(SavePreference.getStr(context, "login_nickName"));
            LoginManager.getInstance().setLang(SavePreference.getStr(context, "login_lang"));
            LoginManager.getInstance().setCountry(SavePreference.getStr(context, "login_country"));
            LoginManager.getInstance().setToken(SavePreference.getStr(context, "login_token"));
            LoginManager.getInstance().setActiveState(SavePreference.getBoolean(context, "login_isactive"));
            LoginManager.getInstance().setAvatar(SavePreference.getStr(context, "login_avastar_url"));
            LoginManager.getInstance().setPasswordLogin(SavePreference.getBoolean(context, "login_ispswlogin"));
            String oauthsJson = SavePreference.getStr(context, "login_oauth");
            // The saved oauth list is stored as JSON and parsed back into Oauths objects here.
            List<Oauths> listOauths = FastTransJson.fromToListJson(oauthsJson, Oauths.class);
            LoginManager.getInstance().setOauths(listOauths);
            checkLogin(loginResult);
            syncUserInfo();
        }
    }

    /**
     * Fetches user info on the io scheduler and handles it on the main thread. Errors are
     * swallowed, so the cached header stays. A failed response with code 401 shows a toast and
     * clears the login state, and any other failure code is ignored.
     */
    private void syncUserInfo() {
        BaseOberver<UserInfoData> baseOberver = new BaseOberver<UserInfoData>() {
            @Override
            public void onError(Throwable e) {
            }

            @Override
            public void onNext(UserInfoData data) {
                if (!data.isIs_success()) {
                    if (data.getCode() == 401) {
                        Toast.makeText(context, R.string.userinfor_invalid, Toast.LENGTH_LONG).show();
                        LoginManager.getInstance().removeLoginState(context);
                    }
                } else {
                    // The token is taken from the saved preferences rather than from the response;
                    // the result is persisted through savaLoginState and then drawn.
                    LoginResult loginResult = new LoginResult();
                    loginResult.setIs_success(true);
                    loginResult.setEmail(data.getEmail());
                    loginResult.setNickname(data.getNickname());
                    loginResult.setLang(data.getLang());
                    loginResult.setCountry(data.getCountry());
                    loginResult.setToken(SavePreference.getStr(context, "login_token"));
                    loginResult.setIs_active(data.getIs_active());
                    loginResult.setAvatar(data.getAvatar());
                    loginResult.setIs_password(data.isIs_password());
                    loginResult.setOauths(data.getOauths());
                    LoginManager.getInstance().savaLoginState(context, loginResult);
                    checkLogin(loginResult);
                }
            }
        };

        // Emits a single item and never calls onComplete. The exception is thrown again inside
        // create, so it reaches the empty onError above.
        Observable<UserInfoData> request = Observable.create(e -> {
            try {
                UserInfoData infoData = new UserInformation().getUserInfo(LoginManager.getInstance().getToken());
                e.onNext(infoData);
            } catch (Exception exception) {
                System.out.printf("ex:" + exception.getMessage());
                throw new Exception("register user info ex:" + exception.getMessage());
            }
        });

        request.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(baseOberver);
    }

    /**
     * An empty count text is what onClick checks to decide that no new photos are waiting.
     */
    private void disableBackup() {
        TextView count = findViewById(R.id.backup_count);
        count.setText("");
    }

    /**
     * Delivered on the main thread, so it can update the views directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(LoginResult result) {
        checkLogin(result);
    }

    /**
     * Type 1 refreshes the nickname and type 2 reloads the avatar, preferring the local path;
     * other types are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(ModifyPersonInforMessage message) {
        switch (message.getType()){
            case 1:
                nicknameText.setText(LoginManager.getInstance().getNickname());
                break;
            case 2:
                if (!TextUtils.isEmpty(LoginManager.getInstance().getAvatar_local())) {
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.mipmap.user_01)
                            .showImageForEmptyUri(R.mipmap.user_01)
                            .showImageOnFail(R.mipmap.user_01)
                            .displayer(new RoundedBitmapDisplayer(360))
                            .cacheOnDisk(true).build();
                    ImageLoader.getInstance().displayImage(LoginManager.getInstance().getAvatar_local(), icon, options);
                } else {
                    DisplayImageOptions options = new DisplayImageOptions.Builder()
                            .showImageOnLoading(R.mipmap.user_01)
                            .showImageForEmptyUri(R.mipmap.user_01)
                            .showImageOnFail(R.mipmap.user_01)
                            .displayer(new RoundedBitmapDisplayer(360))
                            .cacheOnDisk(true).build();
                    ImageLoader.getInstance().displayImage(LoginManager.getInstance().getAvatar(), icon, options);
                }
                break;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        BackupManager.getInstance().setNewPhotoListener(newPhotoListener);
    }

    /**
     * Clears the singleton's listener so that BackupManager stops calling into a detached view.
     * The isRegistered check makes repeated detaches harmless.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        BackupManager.getInstance().setNewPhotoListener(null);
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
    }

    /**
     * The verification link sends a verification email only while logged in, and it bypasses
     * onClick, so the drawer stays open.
     */
    private void setOnClickListener() {
        verifyText.setOnClickListener(view -> {
                if (LoginManager.getInstance().isLoginState()) {
                    VerificationEmail verificationEmail = new VerificationEmail(getContext());
                    verificationEmail.realVerification();
                }
        });
    }

    /**
     * On success, the email and a verification link are shown only when an email is present, and
     * an active account hides the link; with no email, emailText keeps its previous text. The
     * avatar here always comes from the remote URL. On failure, the header shows the login prompt
     * and the default icon.
     */
    private void checkLogin(LoginResult result) {
        if (result.isIs_success()) {
            nicknameText.setText(LoginManager.getInstance().getNickname());
            if (!TextUtils.isEmpty(LoginManager.getInstance().getEmail())) {
                emailText.setText(LoginManager.getInstance().getEmail());
                verifyText.setText(context.getText(R.string.drawer_verification));
                verifyText.setTextColor(Color.parseColor("#1B93F0"));
            } else {
                verifyText.setText("");
            }
            if (result.isIs_active()) {
                verifyText.setText("");
            }
            DisplayImageOptions options = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(R.mipmap.user_01)
                    .showImageOnFail(R.mipmap.user_01)
                    .displayer(new RoundedBitmapDisplayer(360))
                    .cacheOnDisk(true).build();
            ImageLoader.getInstance().displayImage(LoginManager.getInstance().getAvatar(), icon, options);
        } else {
            nicknameText.setText(R.string.drawer_please_login);
            emailText.setText(R.string.drawer_please_login_ex);
            verifyText.setText("");
            icon.setImageResource(R.mipmap.user_01);
        }
    }

    /**
     * Returns null for NO_ID; the cast to T is unchecked. When click is true, the id must exist in
     * this layout, because the listener is set without a null check.
     */
    public final <T extends View> T findViewById(int id, boolean click) {
        if (id == View.NO_ID) {
            return null;
        }

        View view = findViewById(id);
        if(click) {
            view.setOnClickListener(this);
        }
        return (T) view;
    }
    /**
     * callBack is used without a null check, so setCallBack must be called before the first click.
     * For the backup entry, a snackbar appears when no date was stored or the count text is empty;
     * otherwise the new-photo screen opens from lastTimeBackUp.
     */
    @Override
    public void onClick(View view) {

        mainMenuVM.handleNewDraw(view.getId());
        callBack.close();
        if(view.getId() == R.id.backup){
            if(lastTimeBackUp == -1 || ((TextView)findViewById(R.id.backup_count)).getText().length()<=0) {
                Snackbar.make(view, context.getString(R.string.no_new_photo_toast), Snackbar.LENGTH_SHORT).show();
            }else{
                BackupManager.getInstance().openNewPhotoActivity(context, lastTimeBackUp);
            }
        }

    }

    /**
     * close has an empty default, so an implementation may leave it out.
     */
    public interface CallBack {
        default void close() {

        }
    }
}
