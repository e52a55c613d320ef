// Part of the stand-in for RxPermissions (com.tbruyelle.rxpermissions3, JitPack-only): the headless
// fragment that asks the system through the activity and hands each answer to a waiting subject.
package com.tbruyelle.rxpermissions3;

import android.content.pm.PackageManager;
import android.os.Build;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.subjects.ReplaySubject;

public class RxPermissionsFragment extends Fragment {

    private static final int PERMISSIONS_REQUEST_CODE = 42;

    private final Map<String, ReplaySubject<Permission>> pending = new HashMap<>();

    public RxPermissionsFragment() {
    }

    /**
     * One observable per permission, in the order given; each emits once and completes. Granted
     * ones answer at once, the rest after the system dialog.
     */
    List<Observable<Permission>> request(String[] permissions) {
        List<Observable<Permission>> results = new ArrayList<>();
        List<String> toAsk = new ArrayList<>();
        for (String permission : permissions) {
            if (isGranted(permission)) {
                results.add(Observable.just(new Permission(permission, true, false)));
                continue;
            }
            ReplaySubject<Permission> subject = pending.get(permission);
            if (subject == null) {
                subject = ReplaySubject.create();
                pending.put(permission, subject);
                toAsk.add(permission);
            }
            results.add(subject);
        }
        if (!toAsk.isEmpty()) {
            requestPermissions(toAsk.toArray(new String[0]), PERMISSIONS_REQUEST_CODE);
        }
        return results;
    }

    boolean isGranted(String permission) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return true;
        }
        return ContextCompat.checkSelfPermission(requireContext(), permission) == PackageManager.PERMISSION_GRANTED;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode != PERMISSIONS_REQUEST_CODE) {
            return;
        }
        for (int i = 0; i < permissions.length; i++) {
            ReplaySubject<Permission> subject = pending.remove(permissions[i]);
            if (subject == null) {
                continue;
            }
            boolean granted = i < grantResults.length && grantResults[i] == PackageManager.PERMISSION_GRANTED;
            subject.onNext(new Permission(permissions[i], granted,
                    !granted && shouldShowRequestPermissionRationale(permissions[i])));
            subject.onComplete();
        }
        // An interrupted request comes back with empty arrays: whatever is still waiting counts as
        // denied, so no subscriber waits forever.
        if (permissions.length == 0) {
            for (Map.Entry<String, ReplaySubject<Permission>> entry : new HashMap<>(pending).entrySet()) {
                pending.remove(entry.getKey());
                entry.getValue().onNext(new Permission(entry.getKey(), false,
                        shouldShowRequestPermissionRationale(entry.getKey())));
                entry.getValue().onComplete();
            }
        }
    }
}
