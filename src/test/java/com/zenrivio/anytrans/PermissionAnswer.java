package com.zenrivio.anytrans;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import static org.robolectric.Shadows.shadowOf;

/**
 * Answers an activity's last permission request as Android does: through the activity's own
 * result dispatch, which also ends the pending request so that the activity may ask again.
 */
public final class PermissionAnswer {

    private PermissionAnswer() {
    }

    /** Answers the last request with one result for all its permissions; returns that request. */
    public static ShadowActivity.PermissionsRequest answer(Activity activity, boolean granted) {
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        int[] results = new int[request.requestedPermissions.length];
        java.util.Arrays.fill(results, granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (granted) {
            shadowOf(activity.getApplication()).grantPermissions(request.requestedPermissions);
        }
        Intent data = new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, request.requestedPermissions)
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results);
        ReflectionHelpers.callInstanceMethod(Activity.class, activity, "dispatchRequestPermissionsResult",
                ClassParameter.from(int.class, request.requestCode), ClassParameter.from(Intent.class, data));
        ShadowLooper.idleMainLooper();
        return request;
    }
}
