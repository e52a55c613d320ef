/*
 * Handles an install request by opening InstallActivity with the "path" parameter as its "data"
 * extra, then replying with a fixed success message.
 */
package com.zenrivio.anytrans.model.googlebuf.restore.getdata;

import android.content.Intent;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.view.activity.InstallActivity;
import com.zenrivio.serverlib.model.RequestData;

/**
 * 应用安装
 */
public class RestoreInstall {

    public String putData(RequestData requestData) {
        String path = requestData.getParameters().get("path");
        Intent intent = new Intent(MainApplication.getContext(), InstallActivity.class);
        intent.putExtra("data", path);
        // The new-task flag is needed because the activity is started from the application context
        // rather than from an Activity.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        MainApplication.getContext().startActivity(intent);
        return "{\"message\":\"success\"}";
    }
}
