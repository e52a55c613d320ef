/*
 * Reads descriptive facts about the phone for device reports: name, baseband, a serial property,
 * battery level, brand, model, screen pixels, OS release and a sub-platform tag. Values come from
 * Build, from system services reached through MainApplication's context, or by reflection on the
 * hidden android.os.SystemProperties class. Most getters catch their own exceptions and return a
 * fallback instead of throwing.
 */
package com.zenrivio.anytrans.model.device;

import android.content.ContentResolver;
import android.content.Context;
import android.os.BatteryManager;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.model.message.MessagePermissionProcess;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;

import java.lang.reflect.Method;

import misavik.util.TextUtil;

public class AndroidDeviceInfo {

    private static final String TAG = AndroidDeviceInfo.class.getName();

    /**
     * Prefers the secure setting "bluetooth_name"; if that is empty or fails, it combines
     * manufacturer and model, e.g. MANUFACTURER "M" and MODEL "X1" give "M X1", and uses "Android"
     * only if that throws.
     */
    public String getDeviceName() {
        String rt = null;

        try {
            ContentResolver cr = MainApplication.getContext().getContentResolver();
            rt = Settings.Secure.getString(cr, "bluetooth_name");
        } catch (Exception e) {
            Log.d(TAG, "get device name failed by bluetooth:" + e.toString());
        }

        if (!TextUtil.isEmpty(rt))
            return rt;

        try {
            rt = android.os.Build.MANUFACTURER + " " + Build.MODEL;
        } catch (Exception e) {
            Log.d(TAG, "get device name failed:" + e.toString());
            rt = "Android";
        }

        return rt;
    }

    /**
     * Returns "no message" when the property is unset, because that is the default passed to get,
     * and "" when the reflective call itself fails.
     */
    public String getBaseBand() {
        String rt = "";

        try {

            // read gsm.version.baseband through the hidden SystemProperties class
            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");
            Object systemProperties = null; // static method, no instance needed

            Method roBaseband = systemPropertiesClass.getMethod("get", String.class, String.class);
            rt = (String) roBaseband.invoke(systemProperties, "gsm.version.baseband", "no message");

            return rt;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rt;
    }

    /**
     * Uses the one-argument get, so there is no caller-supplied default; null is returned only
     * when reflection throws.
     */
    public String getSerialNumber() {
        String rt = null;

        try {

            Class<?> systemPropertiesClass = Class.forName("android.os.SystemProperties");

            Method roSerialNumber =
                    systemPropertiesClass.getMethod("get", String.class);

            rt = (String) roSerialNumber.invoke(systemPropertiesClass, "ro.serialnocustom");

            return rt;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return rt;
    }

    public int getBatteryLevel() {
        BatteryManager batteryManager = (BatteryManager) MainApplication.getContext().getSystemService(Context.BATTERY_SERVICE);

        // Capacity is the charge level as a percentage.
        int batteryLevel = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY);

        return batteryLevel;
    }

    public String getBrand() {
        return Build.BRAND;
    }

    public String getDeviceModel() {
        return Build.MODEL;
    }

    /**
     * Reports the pixel width and height from the current display metrics, e.g. 1080 and 2340 give
     * "1080 x 2340".
     */
    public String getScreenSize() {
        DisplayMetrics metric = MainApplication.getContext().getResources().getDisplayMetrics();
        int screenWidth = metric.widthPixels;     // 屏幕宽度（像素）
        int screenHeight = metric.heightPixels;   // 屏幕高度（像素）

        return screenWidth + " x " + screenHeight;
    }

    public String getAndroidVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Stays "Android" unless the SMS check reports no support; an exception from that check also
     * leaves "Android".
     */
    public String getSubPlatform() {
        String platform = "Android";
        try {
            if (!MessagePermissionProcess.getInstance().supportSMS()) {
                platform = "aPid";
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "get subPlatform ex:" + e.getMessage());
        }
        return platform;
    }
}
