/*
 * Shows the same style of in-layout banner for cloud transfers. It says "download" for mode 0 or
 * "upload" for mode 1, hides after 5000 ms or on a background tap, and "see now" opens
 * CloudProgressActivity. Each instance has its own Handler and runnable. The banner view is tagged
 * with the instance that showed it last, so that a newer instance can cancel the hide an older
 * instance left pending.
 */
package com.zenrivio.anytrans.view.explore;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.util.StringUtils;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.anytrans.view.cloud.CloudProgressActivity;

public class CustomToastForUpload {

    private static final String TAG = CustomToast.class.getName();
    private ConstraintLayout constraintLayout;
    private View allBg;
    private TextView tvSeeNow;
    private TextView tvCount;
    private Handler handler;
    private Activity activity;

    public CustomToastForUpload(Activity activity){
        this.activity = activity;
        tvSeeNow = activity.findViewById(R.id.see_now);
        allBg = activity.findViewById(R.id.all_bg);
        constraintLayout = activity.findViewById(R.id.include_show_toast);
        tvCount = activity.findViewById(R.id.content);
        handler = new Handler();
    }

    /**
     * show toast
     * @param child: child record count
     * @param mode: 1 for upload, 0 for download
     * */
    public void showToast(int child,int mode){
        // If the layout has no see_now view, the call returns without showing anything and drops
        // the activity reference. tvSeeNow stays null, so later calls also return here.
        if (null == tvSeeNow) {
            activity = null;
            return;
        }
        // Counts above 1 pick the plural strings. A mode other than 0 or 1 leaves the text
        // unchanged but still shows the banner.
        switch (mode){
            case 0:
                if (child > 1){
                    tvCount.setText(StringUtils.format(activity.getString(R.string.cloud_download_toast_s),String.valueOf(child)));
                }else {
                    tvCount.setText(StringUtils.format(activity.getString(R.string.cloud_download_toast),String.valueOf(child)));
                }
                break;
            case 1:
                if (child > 1){
                    tvCount.setText(StringUtils.format(activity.getString(R.string.cloud_upload_toast_s),String.valueOf(child)));
                }else {
                    tvCount.setText(StringUtils.format(activity.getString(R.string.cloud_upload_toast),String.valueOf(child)));
                }
                break;
                default:
        }

        constraintLayout.setVisibility(View.VISIBLE);
        // Each call schedules a fresh 5000 ms hide. A hide that an earlier banner on this view left
        // pending is removed first.
        Object earlier = constraintLayout.getTag(R.id.include_show_toast);
        // A null tag or a foreign tag fails instanceof, so the first show cancels nothing. When
        // the same instance shows twice, it finds itself here and cancels its own earlier hide.
        if (earlier instanceof CustomToastForUpload) {
            ((CustomToastForUpload) earlier).handler.removeCallbacks(((CustomToastForUpload) earlier).runnableForToast);
        }
        // Records this instance so that the next showToast, from this or another instance, can
        // cancel its pending hide.
        constraintLayout.setTag(R.id.include_show_toast, this);
        handler.postDelayed(runnableForToast,5000);
        // The listeners are replaced on each call and cancel only this instance's hide.
        tvSeeNow.setOnClickListener(v->{
            handler.removeCallbacks(runnableForToast);
            constraintLayout.setVisibility(View.GONE);
            Intent intent = new Intent(activity, CloudProgressActivity.class);
            activity.startActivity(intent);
        });
        allBg.setOnClickListener(v->{
            constraintLayout.setVisibility(View.GONE);
            handler.removeCallbacks(runnableForToast);
        });

    }

    /**
     * Although the field is private, the showToast of another instance can reach it through the
     * view tag, because Java grants private access across instances of the same class.
     */
    private Runnable runnableForToast = new Runnable() {
        @Override
        public void run() {
            try {
                constraintLayout.setVisibility(View.GONE);
            }catch (Exception e){
                LogMessagerUtil.logERROR(TAG,"CustomToast:"+e.getMessage());
            }
        }
    };
}
