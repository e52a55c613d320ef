/*
 * Android helpers for other installed apps and the device: checking whether a package is
 * installed, opening its system details page or launching it, playing the default notification
 * sound, and concatenating byte arrays. openAppInfo depends on isAppExist and starts an activity
 * only when the package is found. The launchers return false instead of throwing when the activity
 * cannot be started.
 */
package com.zenrivio.anytrans.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

import com.zenrivio.anytrans.util.log.LogMessagerUtil;

public class SystemUtils {
    public static boolean isMIUI() {
        return "".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * A lookup with flags 0 throws NameNotFoundException for a package that is not installed,
     * leaving applicationInfo null, so the result is true only when the lookup succeeds.
     */
    public static boolean isAppExist(Context context, String packageName) {
        ApplicationInfo applicationInfo = null;

        try {
            applicationInfo = context.getPackageManager().getApplicationInfo(packageName, 0);
            LogMessagerUtil.debug(SystemUtils.class.getClass(), "");
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            LogMessagerUtil.debug(SystemUtils.class.getClass(), "");
        }

        return applicationInfo != null;
    }

    public static boolean openAppInfo(Context context, String packageName) {
        if (isAppExist(context, packageName)) {
            try {
                Intent i = new Intent();
                // The new-task flag lets this start from a non-Activity context such as the
                // application context.
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                i.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                // The system details screen identifies the target app by a "package:" URI built
                // from the package name.
                i.setData(Uri.fromParts("package", packageName, null));
                context.startActivity(i);
                return true;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Starts the package's launcher intent; any exception while resolving or starting it is logged
     * and reported as false.
     */
    public static boolean openApp(Context context, String packageName) {
        try {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
            context.startActivity(intent);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return false;
    }

    public static void defaultMediaPlayer(Context context) {
        // Resolves the sound from the system's default notification setting and plays it once
        // through a Ringtone.
        Uri uri = RingtoneManager.getDefaultUri(
                RingtoneManager.TYPE_NOTIFICATION);
        Ringtone rt = RingtoneManager.getRingtone(context, uri);
        rt.play();
    }

    /**
     * Returns a new array holding first then second; a null first counts as empty, while second
     * must be non-null. E.g. [1,2] and [3] give [1,2,3], with second copied at offset first.length
     * = 2.
     */
    public static byte[] byteMerger(byte[] first, byte[] second) {
        if (first == null)
            first = new byte[0];
        byte[] merged = new byte[first.length + second.length];
        System.arraycopy(first, 0, merged, 0, first.length);
        System.arraycopy(second, 0, merged, first.length, second.length);
        return merged;
    }
}
