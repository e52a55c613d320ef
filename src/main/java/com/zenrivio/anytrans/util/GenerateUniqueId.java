/*
 * Builds IDs: getGuid joins the four-digit year, the current millisecond time minus its first two
 * digits, and a three-digit counter; getDeviceId returns the platform Android ID, falling back to
 * getGuid when the lookup throws or yields the shared value.
 */
package com.zenrivio.anytrans.util;

import android.provider.Settings;

import com.zenrivio.anytrans.MainApplication;

import java.text.SimpleDateFormat;

public class GenerateUniqueId {

    private static int guid = 100;

    public static String getGuid() {
        guid++;
        String year;
        long currentTime = System.currentTimeMillis();
        year = new SimpleDateFormat("yyyy").format(currentTime);
        String timestr = currentTime + "";
        // The counter runs 101 to 999; the step to 1000 resets it to 100, so the suffix always has
        // three digits.
        if (guid > 999) {
            guid = 100;
        }
        return year + timestr.substring(2) + (guid);
    }

    public static String getDeviceId() {
        String deviceId;
        try {
            deviceId = Settings.System.getString(
                    MainApplication.getContext().getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            // Known shared ANDROID_ID value, not unique per device
            if ("9774d56d682e549c".equals(deviceId)) {
                deviceId = getGuid();
            }
        } catch (Exception e) {
            deviceId = getGuid();
        }
        return deviceId;
    }
}
