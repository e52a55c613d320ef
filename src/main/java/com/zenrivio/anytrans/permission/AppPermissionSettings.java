/*
 * Requests storage and camera permissions when at least one of the three has not been granted, and
 * requests nothing if all are already held.
 */
package com.zenrivio.anytrans.permission;

import android.Manifest;
import android.app.Activity;

public class AppPermissionSettings {

    public void settings(Activity activity) {
        AppPermission permission = new AppPermission(activity.getBaseContext());

        String[] permissions = new String[]{
                Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA,

        };
        // Identifies this request in the activity's permission result callback.
        final int REQUEST_CODE = 222;
        if (!permission.isAllPermissionGranted(permissions)) {
            permission.requestNecessaryPermissions(activity, permissions, REQUEST_CODE);
        }
    }

}
