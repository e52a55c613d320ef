/*
 * Static helper that gets a competition token for the given activity and opens the screen matching
 * the user's status. It reuses token JSON saved under "school_token". Otherwise it calls
 * autoRegister, then getToken, and saves the new token. Either way the token is put into
 * SchoolMarketClientManager for the other screens, then checkMatch asks for market info. A loading
 * dialog with a 15-second timeout covers the wait. Dialog and activity live in static fields
 * shared by every call, and completion or timeout sets them to null.
 */
package com.zenrivio.anytrans.view.market.schoolmarket;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.Toast;

import com.android.tu.loadingdialog.LoadingDailog;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.market.schoolmarket.SchoolMarketClientManager;
import com.zenrivio.anytrans.market.schoolmarket.SchoolMarketLogin;
import com.zenrivio.anytrans.market.schoolmarket.SchoolMarketTokenRespData;
import com.zenrivio.anytrans.market.schoolmarket.SchoolMarketing;
import com.zenrivio.anytrans.util.FastTransJson;
import com.zenrivio.anytrans.util.SavePreference;

import misavik.util.TextUtil;

public class SchoolMartLoginUtils {

    /**
     * These static fields are shared by all calls, so a new call replaces the previous call's
     * state.
     */
    private static SchoolMarketing schoolMarketing;
    private static SchoolMarketLogin schoolMarketLogin;
    private static SchoolMarketTokenRespData schoolMarketToken;
    private static LoadingDailog dialog;
    private static Activity activity;
    /**
     * Message code for the 15-second timeout handled by mHandler.
     */
    private static final int overtime = 0x01;   //15秒超时

    public static void registerAndLogin(Activity mActivity) {
        activity = mActivity;
        schoolMarketLogin = new SchoolMarketLogin();
        schoolMarketing = new SchoolMarketing();
        String token = SavePreference.getStr(activity, "school_token");
        if (!TextUtil.isEmpty(token)) {
            try {
                // If parsing throws, the field keeps whatever value it already held.
                schoolMarketToken = FastTransJson.fromToJson(token, SchoolMarketTokenRespData.class);
            } catch (Exception e) {
            }
        }
        dialog = new LoadingDailog.Builder(activity)
                .setMessage(activity.getResources().getString(R.string.scan_code_waiting))
                .setCancelable(false)
                .setCancelOutside(false)
                .create();
        dialog.show();
        // After 15000 ms the handler dismisses the dialog and shows the failure toast, unless
        // checkMatch removed the message first.
        mHandler.sendEmptyMessageDelayed(overtime, 15000);
        if (schoolMarketToken != null) {
            // Published so SchoolMarketingActivity and SchoolMarketResultActivity can read it
            // through getSchoolMarketToken.
            SchoolMarketClientManager.getInstance().setSchoolMarketToken(schoolMarketToken);
            checkMatch(activity, dialog, schoolMarketToken);
        } else {
            // The registration result is not read. Fetching the token only starts once
            // registration has called back.
            schoolMarketLogin.autoRegister(dataRegister -> {
                schoolMarketLogin.getToken(dataToken -> {
                    schoolMarketToken = dataToken;
                    // Saved as JSON so the next call can take the stored-token path and skip
                    // registration.
                    SavePreference.save(mActivity, "school_token", FastTransJson.toJson(schoolMarketToken));
                    SchoolMarketClientManager.getInstance().setSchoolMarketToken(dataToken);
                    //获取到token，进行下一步
                    checkMatch(mActivity, dialog, dataToken);
                });
            });
        }

    }

    /**
     * 获取赛事信息，判断用户是否参赛
     */
    private static void checkMatch(Activity mActivity, LoadingDailog mDialog, SchoolMarketTokenRespData mSchoolMarketToken) {
        schoolMarketing.getMarketInfo(mSchoolMarketToken, data -> {
            // View changes and navigation are posted to the UI thread.
            mActivity.runOnUiThread(() -> {
                // Cancels the timeout and clears the shared references so a later timeout cannot
                // act on this dialog.
                if (mDialog != null) {
                    mDialog.dismiss();
                    mHandler.removeMessages(overtime);
                    dialog = null;
                    activity = null;
                }
                // The school image is made visible only if the calling activity's layout contains
                // that view.
                if(mActivity.findViewById(R.id.school_img)!=null){
                    mActivity.findViewById(R.id.school_img).setVisibility(View.VISIBLE);
                }
                // A null response counts as not entered, so the user is sent to
                // BeforeSchoolMatchActivity.
                if (data != null && data.isMatch()) {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, AfterSchoolMatchActivity.class);
                    mActivity.startActivity(intent);
                } else {
                    Intent intent = new Intent();
                    intent.setClass(mActivity, BeforeSchoolMatchActivity.class);
                    mActivity.startActivity(intent);
                }
            });

        });
    }
    /**
     * Handles only the timeout message, using the dialog and activity stored by the latest
     * registerAndLogin call.
     */
    private static Handler mHandler = new Handler(message -> {
        switch (message.what) {
            case overtime:
                // The timeout path also sets both references to null, which ends the shared state
                // for this call.
                dialog.dismiss();
                Toast.makeText(activity, activity.getString(R.string.school_failed), Toast.LENGTH_SHORT).show();
                dialog = null;
                activity = null;
                break;
        }

        return false;
    });
}
