/*
 * Shows the app's version name, stretches a scroll container to nearly fill the screen, and offers
 * an update check and two web pages. onCreate calls initView, initData and initListener in that
 * order because the later two use the views that initView looks up. The check button opens a
 * cancelable loading dialog and starts a version check through CheckVersion. A callback registered
 * on the CheckVersion instance closes that dialog on the UI thread when the check reports back.
 */
package com.zenrivio.anytrans.view.about;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.android.tu.loadingdialog.LoadingDailog;
import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.cmodel.web.WebViewUtil;
import com.zenrivio.anytrans.config.LinkConfig;
import com.zenrivio.anytrans.view.activity.BaseActivity;
import com.zenrivio.anytrans.view.checkversion.CheckVersion;

public class AboutActivity extends BaseActivity {

    private ImageButton tv_back;
    private TextView tv_version;
    private TextView tv_at_learn;
    private TextView tv_pr_learn;
    private Button   bt_checkVersion;
    /**
     * Built anew on each check-button click and null until the first click, which is why the
     * completion callback tests it before dismissing.
     */
    private LoadingDailog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        initView();

        initData();

        initListener();


    }

    private ConstraintLayout srcollviewlayout;

    private void initData() {

        String version = getVersion();
        // Joins the label and the version with one space; if getVersion fails, the text ends in a
        // space with nothing after it.
        String format =  getResources().getString(R.string.about_version)+" "+version;
        tv_version.setText(format);

    }

    private void initListener() {
        tv_back.setOnClickListener(v -> finish());
        bt_checkVersion.setOnClickListener(v->{
            dialog = new LoadingDailog.Builder(this)
                    .setMessage(getResources().getString(R.string.about_checking))
                    .setCancelable(true)
                    .setCancelOutside(true)
                    .create();
            dialog.show();
            checkVersion();
        });
        // Registers the completion callback on the instance obtained with the same arguments that
        // checkVersion() passes when it starts a check.
        CheckVersion checkVersion = CheckVersion.getInstance(this, true);
        checkVersion.setICheckVersion(() -> {
            // Dismissal is posted to the UI thread, and the isFinishing check skips it once the
            // activity is closing.
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if(dialog!=null&&!isFinishing()){
                        dialog.dismiss();
                    }
                }
            });
        });

        tv_at_learn.setOnClickListener(v -> {

            WebViewUtil.open(AboutActivity.this,  LinkConfig.getAtAppLink());
        });
        tv_pr_learn.setOnClickListener(v -> {
            WebViewUtil.open(AboutActivity.this, LinkConfig.getPrAppLink());
        });
    }

    private void checkVersion() {
        CheckVersion checkVersion = CheckVersion.getInstance(this, true);
        checkVersion.versionCheck();
    }

    private void initView() {
        tv_back = findViewById(R.id.back);
        tv_version = findViewById(R.id.version);
        bt_checkVersion = findViewById(R.id.check_version);
        srcollviewlayout = findViewById(R.id.con_in_srcollview);
        tv_at_learn = findViewById(R.id.at_learn_more);
        tv_pr_learn = findViewById(R.id.pr_learn_more);
        WindowManager wm = (WindowManager)this.getSystemService(Activity.WINDOW_SERVICE);
        int widthScreen = wm.getDefaultDisplay().getWidth();
        int heightScreen = wm.getDefaultDisplay().getHeight();
        int statusBarHeight = 0;
        int resourceId = getApplicationContext().getResources().getIdentifier("status_bar_height", "dimen", "android");
        // statusBarHeight stays 0 when the platform has no status_bar_height dimension, so the
        // whole screen height is used.
        if (resourceId > 0) statusBarHeight = getApplicationContext().getResources().getDimensionPixelSize(resourceId);
        //setMinHeight这里单位是PX，所以为方便适配屏幕，这里用一个0.068占比就好
        int minHeight =  heightScreen - statusBarHeight ;
        // Example: a 2000 px screen with an 80 px status bar gives 1920, minus (int)(1920 * 0.068)
        // = 130, so the minimum height is 1790 px.
        minHeight =   minHeight - (int)(minHeight * 0.068);
        srcollviewlayout.setMinHeight(minHeight);
    }

    /**
     * 获取版本
     */
    public String getVersion() {
        try {
            // Reads versionName for the app's own package; any exception is printed and the method
            // falls through to return an empty string.
            PackageManager packageManager = MainApplication.getContext().getPackageManager();
            PackageInfo packInfo = packageManager.getPackageInfo(MainApplication.getContext().getPackageName(), 0);
            return packInfo.versionName;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }
}
