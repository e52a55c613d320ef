// Stands in for com.tbruyelle.rxpermissions3.RxPermissions (JitPack-only): runtime permission
// requests made through a headless fragment of the activity, with the answers on an RxJava 3
// Observable. Must be used from the main thread.
package com.tbruyelle.rxpermissions3;

import android.text.TextUtils;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.Observable;

public class RxPermissions {

    private static final String FRAGMENT_TAG = "com.tbruyelle.rxpermissions3.RxPermissions";

    private final FragmentActivity activity;

    public RxPermissions(FragmentActivity activity) {
        this.activity = activity;
    }

    /**
     * Asks for all the permissions and emits one Permission for the lot: granted when every one is
     * granted; otherwise shouldShowRequestPermissionRationale is true when at least one denied
     * permission can still be asked again.
     */
    public Observable<Permission> requestEachCombined(String... permissions) {
        if (permissions == null || permissions.length == 0) {
            return Observable.error(new IllegalArgumentException("requestEachCombined needs at least one permission"));
        }
        return Observable.defer(() -> Observable.merge(getFragment().request(permissions))
                .toList()
                .map(RxPermissions::combine)
                .toObservable());
    }

    private static Permission combine(List<Permission> permissions) {
        List<String> names = new ArrayList<>();
        boolean allGranted = true;
        boolean anyRationale = false;
        for (Permission permission : permissions) {
            names.add(permission.name);
            if (!permission.granted) {
                allGranted = false;
                if (permission.shouldShowRequestPermissionRationale) {
                    anyRationale = true;
                }
            }
        }
        return new Permission(TextUtils.join(", ", names), allGranted, !allGranted && anyRationale);
    }

    private RxPermissionsFragment getFragment() {
        FragmentManager fragmentManager = activity.getSupportFragmentManager();
        Fragment existing = fragmentManager.findFragmentByTag(FRAGMENT_TAG);
        if (existing instanceof RxPermissionsFragment) {
            return (RxPermissionsFragment) existing;
        }
        RxPermissionsFragment fragment = new RxPermissionsFragment();
        if (fragmentManager.isStateSaved()) {
            fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNowAllowingStateLoss();
        } else {
            fragmentManager.beginTransaction().add(fragment, FRAGMENT_TAG).commitNow();
        }
        return fragment;
    }
}
