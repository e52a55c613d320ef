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

import java.util.ArrayList;
import java.util.List;

/**
 * Runtime permission checks and requests.
 */
public class AppPermission {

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
        ActivityCompat.requestPermissions(activity, request, requestCode);
    }

    /**
     * True when the system would show a rationale for at least one permission, that is, it was
     * denied before but may still be asked for.
     */
    public boolean shouldShowRequestReason(Activity activity, String[] permissions) {
        for (String permission : permissions) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(activity, permission)) {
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
