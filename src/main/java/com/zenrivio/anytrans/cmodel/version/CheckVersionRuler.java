/*
 * Limits automatic version checks to one per two-day window. check asks autoCheck whether the
 * "checktime" timestamp in the app's private preferences is missing or more than two days old. If
 * it is, check stores the current time and then starts the version check through CheckVersion.
 */
package com.zenrivio.anytrans.cmodel.version;

import android.content.Context;
import android.content.SharedPreferences;

import com.zenrivio.anytrans.view.checkversion.CheckVersion;

/**
 *
 *
 * 检测版本切机规则
 */
public class CheckVersionRuler {
    /**
     * 版本切机校验
     */
    public void check(Context context) {
        if (autoCheck(context)) {
            //开始校验
            context.getSharedPreferences("com.zenrivio.anytrans", Context.MODE_PRIVATE).edit()
                    .putLong("checktime", System.currentTimeMillis()).apply();
            // The time is saved before the check runs, so a failed or slow check still blocks
            // another attempt for two days.
            CheckVersion.getInstance(context, false).versionCheck();
        }
    }

    /**
     * 2日
     */
    private static final long DAY_2_TIME = 86400L * 1000 * 2;

    /**
     * 自动检测新版本在客户端有效率时间为 2日
     *
     * @return
     */

    private boolean autoCheck(Context context) {
        /**
         * 上次检测的时间
         */
        SharedPreferences preferences = context.getSharedPreferences("com.zenrivio.anytrans",
          Context.MODE_PRIVATE);
        long currTime = System.currentTimeMillis();
        //上一次检测时间
        long lastTime = preferences.getLong("checktime", 0L);
        //当上一次检测时间间隔超过2日，那么需要重新检测
        if (lastTime == 0L || currTime - lastTime > DAY_2_TIME) {
            // Example: a last check at 1,000 ms and a current time of 172,801,001 ms give a gap of
            // 172,800,001, just over the 172,800,000 ms limit, so a new check is due.
            return true;
        }
        //不过期
        return false;
    }
}
