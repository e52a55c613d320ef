/*
 * Keeps at most one loading dialog in a static field: show closes and drops any previous dialog,
 * builds a fresh cancelable one with the waiting message, and shows it. dismiss closes the dialog
 * if it is showing and always clears the field. Show and dismiss errors are logged, not thrown.
 */
package com.zenrivio.anytrans.util;

import android.content.Context;

import com.android.tu.loadingdialog.LoadingDailog;
import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;

public class LoadingDialogUtil {

    private static final String TAG = LoadingDialogUtil.class.getName();

    private static LoadingDailog dialog;

    private static Context mContext;

    private static void initDialog(Context context) {
        // Uses the caller's context; only the message string comes from the application context.
        dialog = new LoadingDailog.Builder(context)
                .setMessage(MainApplication.getContext().getResources().getString(R.string.scan_code_waiting))
                .setCancelable(true)
                .setCancelOutside(true).create();
    }

    public static void show(Context context) {
        mContext = context.getApplicationContext();
        // Each call closes any dialog still showing, then builds a new dialog and replaces the
        // shared reference.
        dismiss();
        initDialog(context);
        if (dialog != null && !dialog.isShowing()) {
            try {
                dialog.show();
            } catch (Exception e) {
                LogMessagerUtil.logDebug(TAG, "LoadingDialog show error");
            }
        }
    }

    public static void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            try {
                dialog.dismiss();
            } catch (Exception e) {
                LogMessagerUtil.logDebug(TAG, "LoadingDialog dismiss error");
            }
        }
        // Cleared even when the dialog was not showing, so after dismiss the field stays null
        // until the next show.
        dialog = null;
    }
}
