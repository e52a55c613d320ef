package com.zenrivio.anytrans.model.apk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;

/**
 * Starts the system installer or uninstaller for an APK path or a package name.
 */
public class ApkInstallOrUnInstall {
    private static final String APK_MIME_TYPE = "application/vnd.android.package-archive";
    private static final int UNINSTALL_REQUEST_CODE = 1001;

    /**
     * Opens the installer for the APK at path; the activity receives requestCode in
     * onActivityResult when the installer closes. From Android N on the file is handed over
     * through the app's FileProvider ("applicationId.fileprovider").
     */
    public void installAppCallback(Activity activity, String path, int requestCode) {
        File file = new File(path);
        Intent intent = new Intent(Intent.ACTION_INSTALL_PACKAGE);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            uri = FileProvider.getUriForFile(activity, activity.getPackageName() + ".fileprovider", file);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, APK_MIME_TYPE);
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        activity.startActivityForResult(intent, requestCode);
    }

    /**
     * Asks the system to uninstall packageName; callable from any context.
     */
    public void uninstall(Context context, String packageName) {
        Intent intent = new Intent(Intent.ACTION_DELETE, Uri.parse("package:" + packageName));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Asks the system to uninstall packageName; the activity's onActivityResult is called when the
     * uninstaller closes.
     */
    public void uninstallCallback(Activity activity, String packageName) {
        Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE, Uri.parse("package:" + packageName));
        intent.putExtra(Intent.EXTRA_RETURN_RESULT, true);
        activity.startActivityForResult(intent, UNINSTALL_REQUEST_CODE);
    }
}
