/*
 * Shows an in-layout banner, not a system Toast, with a "sent" count, and hides it after 5000 ms
 * or when the background is tapped. The "see now" link hides the banner and opens
 * PhoneTransferGroupActivity. All views are looked up in the given activity, so its current layout
 * must contain them.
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
import com.zenrivio.anytrans.view.transfer.PhoneTransferGroupActivity;

public class CustomToast {

    private static final String TAG = CustomToast.class.getName();
    private ConstraintLayout constraintLayout;
    private View allBg;
    private TextView tvSeeNow;
    private TextView tvCount;
    private Handler handler;
    private Activity activity;

    /**
     * The views are resolved once here; if the activity's layout lacks one of these ids,
     * findViewById returns null for it.
     */
    CustomToast(Activity activity){
        this.activity = activity;
        tvSeeNow = activity.findViewById(R.id.see_now);
        allBg = activity.findViewById(R.id.all_bg);
        constraintLayout = activity.findViewById(R.id.include_show_toast);
        tvCount = activity.findViewById(R.id.content);
        // The no-argument Handler binds to the calling thread's Looper, so the toast must be built
        // on a thread that has one, normally the main thread.
        handler = new Handler();
    }

    public void showToast(int count){
        // Counts above 1 use the plural string and all others, including 0, use the singular one.
        // For example, 3 fills toast_sended_s with "3".
        if(count>1){
            tvCount.setText(StringUtils.format(activity.getString(R.string.toast_sended_s),String.valueOf(count)));
        }else {
            tvCount.setText(StringUtils.format(activity.getString(R.string.toast_sended),String.valueOf(count)));
        }
        constraintLayout.setVisibility(View.VISIBLE);
        // Each call cancels any earlier pending hide and posts its own 5000 ms hide. removeCallbacks in
        // the click handlers drops all of them.
        handler.removeCallbacks(runnableForToast);
        handler.postDelayed(runnableForToast,5000);
        // The click listeners are set again on every call, replacing the earlier ones.
        tvSeeNow.setOnClickListener(v->{
            handler.removeCallbacks(runnableForToast);
            constraintLayout.setVisibility(View.GONE);
            Intent intent = new Intent(activity, PhoneTransferGroupActivity.class);
            activity.startActivity(intent);
        });
        allBg.setOnClickListener(v->{
            constraintLayout.setVisibility(View.GONE);
            handler.removeCallbacks(runnableForToast);
        });

    }

    /**
     * This is one runnable instance per toast, so removeCallbacks with this same object cancels
     * exactly the hides that showToast posted.
     */
    Runnable runnableForToast = new Runnable() {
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
