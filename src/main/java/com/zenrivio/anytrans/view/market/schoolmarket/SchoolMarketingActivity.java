/*
 * Uploads the image chosen for the competition and enters it with an email address. The image path
 * comes from the intent extra "shareImagePath", and the stored token is wrapped in a
 * CloudUserAuth. A valid email shows a non-cancellable loading dialog with a 30-second timeout,
 * then chains getShareUlr, upFileForShare, createShare and matching. Any empty result, or a failed
 * result from matching, ends in closeLoadDialog(true). Success posts shareSucceed to mHandler,
 * which opens SchoolMarketResultActivity, sets result 3001, saves the image path and finishes.
 */
package com.zenrivio.anytrans.view.market.schoolmarket;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.tu.loadingdialog.LoadingDailog;
import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.market.schoolmarket.MatchingReqData;
import com.zenrivio.anytrans.market.schoolmarket.SchoolMarketClientManager;
import com.zenrivio.anytrans.market.schoolmarket.SchoolMarketTokenRespData;
import com.zenrivio.anytrans.market.schoolmarket.SchoolMarketing;
import com.zenrivio.anytrans.share.CreateShareRespData;
import com.zenrivio.anytrans.share.IShareFile;
import com.zenrivio.anytrans.share.SchoolMarketShareFile;
import com.zenrivio.anytrans.share.ShareFileRespData;
import com.zenrivio.anytrans.util.RenderActionBar;
import com.zenrivio.anytrans.util.SavePreference;

import misavik.basicmodel.CloudUserAuth;
import misavik.util.TextUtil;

public class SchoolMarketingActivity extends AppCompatActivity {

    private ImageView shareSourceImg;  //参赛图
    private TextView sharingTomatchingImgBtn =null;  //分享参赛匹配登录
    private EditText inputEmail =null;               //输入邮箱
    private ImageView back =null;                    //返回图标
    private SchoolMarketTokenRespData schoolMarketToken;
    /**
     * Created only when a token exists. While it is null, shareImage starts nothing.
     */
    private CloudUserAuth auth;
    private IShareFile schoolShare;
    private SchoolMarketing schoolMarketing;
    private String shareImagePath;
    private String email;
    /**
     * Message codes handled by mHandler: shareSucceed for a completed match, overtime for the
     * 30-second timeout.
     */
    private static final int shareSucceed = 0x01;   //成功
    private static final int overtime = 0x02;   //30秒超时
    /**
     * A new dialog is built on each valid click.
     */
    private LoadingDailog dialog;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        RenderActionBar.NoActionBar(this);
        RenderActionBar.statusBarColor(this);
        setContentView(R.layout.activity_school_marketing);
        shareImagePath = this.getIntent().getStringExtra("shareImagePath");
        schoolMarketToken = SchoolMarketClientManager.getInstance().getSchoolMarketToken();
        schoolShare = new SchoolMarketShareFile();
        schoolMarketing = new SchoolMarketing();
        if (schoolMarketToken != null) {
            auth = new CloudUserAuth();
            auth.setAccessToken(schoolMarketToken.getToken());
        }
        initView();
        loadImage();
    }

    @Override
    protected void onDestroy() {
        // Drops pending timeout and success messages so they cannot touch the activity after it is
        // destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }
    private void loadImage() {
        MainApplication.imageLoader.displayImage("file://"+shareImagePath,shareSourceImg);
    }
    private void initView() {
        sharingTomatchingImgBtn = (TextView) findViewById(R.id.sharing_matching);
        inputEmail =(EditText)findViewById(R.id.input_email);
        back=(ImageView)findViewById(R.id.back);
        shareSourceImg = (ImageView)findViewById(R.id.competition_photo);
        setListener();
    }

    private void setListener() {
        //返回按钮
        back.setOnClickListener((View v) -> {
            finish();
        });
        inputEmail.setOnClickListener( (View v) ->{
            inputEmail.setCursorVisible(true);
        });
        sharingTomatchingImgBtn.setOnClickListener( (View v) -> {
            // String.valueOf on the Editable gives its current text, which is kept for the
            // matching request.
            email = String.valueOf(inputEmail.getText());
            if(isEmail(email)) {
                dialog = new LoadingDailog.Builder(this)
                        .setMessage(getResources().getString(R.string.scan_code_waiting))
                        .setCancelable(false)
                        .setCancelOutside(false)
                        .create();
                if (!dialog.isShowing()){
                    dialog.show();
                    // If no result arrives within 30000 ms, the overtime message closes the dialog
                    // with the failure toast.
                    mHandler.sendEmptyMessageDelayed(overtime,30000);
                }
                // With an empty image path or no auth, shareImage does nothing, and the dialog
                // stays up until the timeout fires.
                shareImage();
            }else{
                Toast.makeText(SchoolMarketingActivity.this, getString(R.string.school_fail_email), Toast.LENGTH_SHORT).show();
            }
        });
    }

    private boolean isEmail(String email){
        if(TextUtil.isEmpty(email)){
            return false;
        }
        String regex = "^[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]@[a-zA-Z0-9][\\w\\.-]*[a-zA-Z0-9]\\.[a-zA-Z][a-zA-Z\\.]*[a-zA-Z]$";
        if (TextUtils.isEmpty(regex)) return false;
        return email.matches(regex);
    }
    /**
     * 分享图片
     */
    private void shareImage() {
        if (!TextUtil.isEmpty(shareImagePath) && auth!=null) {
            // The first call returns a string passed on as the upload target. The file is uploaded
            // to it, and the uploaded item's id then feeds createShare.
            schoolShare.getShareUlr(auth, shareImagePath, data -> {
                if (TextUtil.isEmpty(data)) {
                    closeLoadDialog(true);
                    return;
                }
                schoolShare.upFileForShare(auth, data, shareImagePath, shareItem -> {
                    if(shareItem==null){
                        closeLoadDialog(true);
                        return;
                    }
                    createShare(shareItem);
                });
            });
        }
    }
    /**
     * 创建分享
     *
     * @param shareFileRespData
     */
    private void createShare(ShareFileRespData shareFileRespData) {
        // Uses the id of the uploaded file to create the share whose id is sent to matching.
        schoolShare.createShare(auth, shareFileRespData.getId(), data -> {
            if(data==null){
                closeLoadDialog(true);
                return;
            }
            matching(data);
        });
    }
    /**
     * 分享成功，开始比赛接口
     *
     * @param dataItem
     */
    private void matching(CreateShareRespData dataItem) {
        // Pairs the email captured at click time with the newly created share id.
        MatchingReqData data = new MatchingReqData();
        data.setEmail(email);
        data.setShare_id(dataItem.getId());
        schoolMarketing.matching(schoolMarketToken, data, result -> {
            if (result!=null && result.isSuccess()) {
                // The timeout is cancelled before posting success, so a late overtime message
                // cannot show a failure toast.
                mHandler.removeMessages(overtime);
                mHandler.sendEmptyMessage(shareSucceed);
            }else {
                closeLoadDialog(true);
            }
        });
    }
    /**
     * Created while the activity is constructed, so it runs messages on the main thread. The async
     * callbacks route success through it and use its messages for the timeout.
     */
    private Handler mHandler = new Handler(message -> {
        switch (message.what) {
            case shareSucceed:
                closeLoadDialog(false);
                Intent intent = new Intent();
                intent.setClass(SchoolMarketingActivity.this, SchoolMarketResultActivity.class);
                startActivity(intent);
                Intent resultIntent = new Intent();
                resultIntent.putExtra("match_completed", "match_completed");
                // The launching activity receives code 3001 with the "match_completed" extra once
                // this one finishes.
                SchoolMarketingActivity.this.setResult(3001, resultIntent);
                // Saved so SchoolMarketResultActivity can show the local image instead of
                // downloading it.
                SavePreference.save(this,"shareImagePath",shareImagePath);
                finish();
                break;
            case overtime:
                closeLoadDialog(true);
                break;
        }

        // Returning false lets the Handler also call its own handleMessage, which does nothing by
        // default.
        return false;
    });
    private void closeLoadDialog(boolean failed){
        // The timeout is always removed first, even when no dialog exists, so a pending timeout
        // cannot show a second toast.
        mHandler.removeMessages(overtime);
        if(dialog==null){
            return;
        }
        if(dialog.isShowing()){
            dialog.dismiss();
        }
        // The success path passes false, so only failures show the toast.
        if(failed){
            Toast.makeText(SchoolMarketingActivity.this, getString(R.string.school_failed), Toast.LENGTH_SHORT).show();
        }
    }
}
