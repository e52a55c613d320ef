/*
 * Drives a device wipe through Android's device administration API, with AdminReceiver as the
 * admin component. getInstance keeps one shared object, rebuilt whenever a different Activity asks
 * for it. onActivate either opens the system screen that asks the user to enable admin rights or
 * wipes at once. WipeData wipes only while admin is active and otherwise shows a toast. The "wipe"
 * preference is set to true just before the admin request screen opens.
 */
package com.zenrivio.anytrans.factoryreset;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.zenrivio.anytrans.R;
import com.zenrivio.anytrans.broadcast.AdminReceiver;
import com.zenrivio.anytrans.util.SavePreference;

public class DeviceFactorySettings {
    private static DeviceFactorySettings instance = null;
    private ComponentName componentName;
    private DevicePolicyManager devicePolicyManager;
    private Activity activity;

    private DeviceFactorySettings(Activity activity) {
        this.activity = activity;
        devicePolicyManager = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        componentName = new ComponentName(activity, AdminReceiver.class);
    }

    public static DeviceFactorySettings getInstance(Activity activity) {
        // A new object is built when none exists or when the caller's Activity differs from the
        // stored one, so the held Activity, service and component always belong to the latest
        // caller.
        if (instance == null || instance.activity != activity) {
            synchronized (DeviceFactorySettings.class) {
                if (instance == null || instance.activity != activity) {
                    instance = new DeviceFactorySettings(activity);
                }
            }
        }
        return instance;
    }

    public void onActivate() {
        if (null == devicePolicyManager) {
            devicePolicyManager = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
        }
        if (null == componentName) {
            componentName = new ComponentName(activity, AdminReceiver.class);
        }
        // The admin check decides the path: inactive leads to the enable-admin request, active
        // leads straight to the wipe.
        boolean isAdminActive = devicePolicyManager.isAdminActive(componentName);
        if (!isAdminActive) {
            SavePreference.save(activity, "wipe", true);
            Intent intent = new Intent(DevicePolicyManager
                    .ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager
                    .EXTRA_DEVICE_ADMIN, componentName);
            activity.startActivity(intent);
        } else {
            WipeData();
        }
    }

    public void onRemoveActivate() {
        devicePolicyManager.removeActiveAdmin(componentName);
    }

    public void WipeData() {
        if (devicePolicyManager.isAdminActive(componentName)) {
            // WIPE_EXTERNAL_STORAGE also clears shared external storage, not only internal user
            // data.
            devicePolicyManager.wipeData(DevicePolicyManager.WIPE_EXTERNAL_STORAGE);
        } else {
            Toast.makeText(activity, activity.getString(R.string.activate_device), Toast.LENGTH_SHORT).show();
        }
    }
}
