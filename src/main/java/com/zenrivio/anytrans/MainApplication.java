/*
 * Sets up process-wide state at launch: it stores the application context statically, records the
 * start time, configures the shared ImageLoader, restores a saved login into LoginManager, and
 * reports the start to usage records and Firebase before starting LogCatUtils. A lifecycle
 * callback counts started activities, so the first start and the last stop send desk or backgroud
 * to ConnectionManager and post matching float-window show and hide events. Resumed activities go
 * into a static list that getTopActivity reads.
 */
package com.zenrivio.anytrans;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;

import com.zenrivio.anytrans.cloud.CloudAuth2Manager;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.eventbus.EventBusSendMsg;
import com.zenrivio.anytrans.eventbus.MusicPlayFloatEventMessage;
import com.zenrivio.anytrans.googlefirebase.FirebaseClient;
import com.zenrivio.anytrans.usagerecord.RecordMode;
import com.zenrivio.anytrans.usagerecord.RecordUtils;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.LogCatUtils;
import com.zenrivio.anytrans.util.SavePreference;
import com.zenrivio.anytrans.view.activity.PermissionActivity;
import com.zenrivio.anytrans.view.login.LoginManager;
import com.zenrivio.serverlib.websocket.ConnectionManager;
import com.zenrivio.serverlib.websocket.ServiceState;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.utils.L;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import welbezo.basicmodel.LoginResult;
import welbezo.bean.Oauths;

public class MainApplication extends Application {

    /**
     * 全局的上下文对象
     */
    private static Context mContext;
    public static boolean copyWhatsAppOver = false;

    /**
     * Activities currently resumed, in resume order: each is appended in onActivityResumed and
     * removed in onActivityPaused, so the last element is the latest resumed one still in the
     * foreground.
     */
    private static List<Activity> activities = new ArrayList<>();

    public static Map<String, Bitmap> videoUrlToBitmap = new HashMap<>();
    public static boolean whatsappUnpacking = false, lineUnpacking = false;
    public static boolean whatsappUnpackSuccess = false, lineUnpackSuccess = false;
    /**
     * 全局的ImageLoader
     */
    public static ImageLoader imageLoader;

    @Override
    public void onCreate() {
        super.onCreate();
        // Must be assigned before imageLoaderConfig and initLoginState, which both build on
        // mContext.
        mContext = getApplicationContext();
        ServerConfig.getInstance().setAppStartTime(System.currentTimeMillis());
        imageLoaderConfig();
        registerActivityLifecycleCallbacks(new ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
                if (activity instanceof PermissionActivity) {
                    permissionActivityRunning = true;
                }
            }

            @Override
            public void onActivityStarted(Activity activity) {
                // A zero count means no activity was visible, so this start brings the app to the
                // foreground; e.g. starting A (0→1) sends desk, then starting B (1→2) sends
                // nothing.
                if (count == 0) {
                    ConnectionManager.getInstance().sendMesssageToClient(ServiceState.desk);
                    controlMusicPlayFloatWindow(true);
                }
                count++;
            }

            private void controlMusicPlayFloatWindow(boolean show) {
                MusicPlayFloatEventMessage message = new MusicPlayFloatEventMessage();
                message.setShow(show);
                message.setExistShow(true);
                EventBusSendMsg.post(message);
            }

            @Override
            public void onActivityResumed(Activity activity) {
                activities.add(activity);
            }

            @Override
            public void onActivityPaused(Activity activity) {
                activities.remove(activity);
            }

            @Override
            public void onActivityStopped(Activity activity) {
                {
                    // Pairs with the increment in onActivityStarted; with A and B started (2),
                    // stopping A gives 1 and stopping B gives 0, which alone sends backgroud and
                    // hides the float window.
                    count--;
                    if (count == 0) {
                        ConnectionManager.getInstance().sendMesssageToClient(ServiceState.backgroud);
                        controlMusicPlayFloatWindow(false);
                    }
                    // The flag is cleared on stop but set only on create, so it turns false once
                    // PermissionActivity is hidden, and a restart without re-creation leaves it
                    // false.
                    if (activity instanceof PermissionActivity) {
                        permissionActivityRunning = false;
                    }
                }
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {

            }

            @Override
            public void onActivityDestroyed(Activity activity) {

            }
        });
        initLoginState();
        RecordUtils.getInstance().record(RecordMode.APP_START, this.getClass());
        // The event value is the number of users held by CloudAuth2Manager, turned into a string.
        FirebaseClient.send("clouddriver_amount_per_user", "amount", "" + CloudAuth2Manager.getInstance().getUsers().size());
        LogCatUtils.start(this);

    }

    public static boolean permissionActivityRunning = false;

    public static Activity getTopActivity() {
        // Returns null when no activity is resumed, e.g. between one activity's pause and the next
        // one's resume.
        return activities.size() > 0 ? activities.get(activities.size() - 1) : null;
    }

    private void initLoginState() {
        // When the flag is false nothing is restored and LoginManager keeps whatever state it
        // already has.
        boolean isLogin = SavePreference.getBoolean(mContext, "login_state");
        if (isLogin) {
            LoginResult loginResult = new LoginResult();
            loginResult.setIs_success(true);
            LoginManager.getInstance().setLoginState(true);

            LoginManager.getInstance().setEmail(SavePreference.getStr(mContext, "login_email"));
            LoginManager.getInstance().setNickname(SavePreference.getStr(mContext, "login_nickName"));
            LoginManager.getInstance().setLang(SavePreference.getStr(mContext, "login_lang"));
            LoginManager.getInstance().setCountry(SavePreference.getStr(mContext, "login_country"));
            LoginManager.getInstance().setToken(SavePreference.getStr(mContext, "login_token"));
            LoginManager.getInstance().setActiveState(SavePreference.getBoolean(mContext, "login_isactive"));
            LoginManager.getInstance().setAvatar(SavePreference.getStr(mContext, "login_avastar_url"));
            LoginManager.getInstance().setPasswordLogin(SavePreference.getBoolean(mContext, "login_ispswlogin"));
            String oauthstr = SavePreference.getStr(mContext, "login_oauth");
            // The saved oauth entry is a JSON array string parsed into Oauths objects before being
            // handed to LoginManager.
            List<Oauths> list = FastTransJson.fromToListJson(oauthstr, Oauths.class);
            LoginManager.getInstance().setOauths(list);
        }
    }

    /**
     * 返回全局上下文对象
     */
    public static Context getContext() {
        return mContext;
    }

    /**
     * 设置universalImageloader加载图片的相关配置
     */
    private void imageLoaderConfig() {
        // Disk cache goes to the external cache directory, or to the internal cache when the
        // external one is null; it holds up to 10000 files and 1024*1024*1024 = 1,073,741,824
        // bytes (1 GiB), with 10 loader threads.
        ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(mContext)
                .diskCache(new UnlimitedDiskCache(this.getExternalCacheDir() == null ? this.getCacheDir()
                        : this.getExternalCacheDir()))// 自定义缓存路径
                .diskCacheFileCount(10000)
                .diskCacheSize(1024 * 1024 * 1024)
                .threadPoolSize(10).build();

        L.writeLogs(false);
        L.writeDebugLogs(false);
        // 初始化ImageLoader
        imageLoader = ImageLoader.getInstance();
        // Other classes can use imageLoader only after this init, which runs from onCreate.
        imageLoader.init(configuration);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
    }

    /**
     * Number of activities started but not yet stopped; written only from the lifecycle callbacks
     * registered in onCreate.
     */
    int count;

    @Override
    public void startActivity(Intent intent) {
        super.startActivity(intent);
        if (intent.getComponent() != null) {
            String clsName = intent.getComponent().getClassName();
            if (!TextUtils.isEmpty(clsName)) {


            }
        }
    }
}
