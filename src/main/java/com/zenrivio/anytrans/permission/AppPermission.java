package com.zenrivio.anytrans.permission;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.util.SavePreference;

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks and requests.
 */
public class AppPermission {

    private static final String ASKED = "permission_asked_";

    private final Context context;

    public AppPermission(Context context) {
        this.context = context;
    }

    public boolean checkCurPermissionStatus(String permission) {
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    public boolean isAllPermissionGranted(String[] permissions) {
        for (String permission : permissions) {
            if (!checkCurPermissionStatus(permission)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Asks for the permissions not granted yet. When all are granted the full list is asked
     * again, so the activity still gets its onRequestPermissionsResult.
     */
    public void requestNecessaryPermissions(Activity activity, String[] permissions, int requestCode) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (!checkCurPermissionStatus(permission)) {
                missing.add(permission);
            }
        }
        String[] request = missing.isEmpty() ? permissions : missing.toArray(new String[0]);
        for (String permission : request) {
            SavePreference.save(context, ASKED + permission, true);
        }
        ActivityCompat.requestPermissions(activity, request, requestCode);
    }

    /**
     * True while the permissions may still be asked for: at least one was never asked for yet,
     * or was denied before and the system would show a rationale. False only when all were
     * denied with "don't ask again". An answer of true counts as asked, since the caller asks then.
     */
    public boolean shouldShowRequestReason(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (!SavePreference.getBoolean(context, ASKED + permission)
                    || ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
                SavePreference.save(context, ASKED + permission, true);
                return true;
            }
        }
        return false;
    }

    /**
     * Explains a permanently denied permission and offers the app's system settings page.
     */
    public void showDeniedDialog(Context context, String message) {
        new AlertDialog.Builder(context)
                .setMessage(message)
                .setPositiveButton(R.string.confirm, (dialog, which) -> {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.setData(Uri.fromParts("package", context.getPackageName(), null));
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(intent);
                })
                .setNegativeButton(R.string.cancel, (dialog, which) -> dialog.dismiss())
                .show();
    }
}
