package com.zenrivio.anytrans.util;

import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;

/**
 * Orientation and playback-position state shared by the video screen across its re-creations.
 * landscape(activity) turns the screen to landscape only while the landscape flag is set; the
 * flag starts set, so the first open of the player goes landscape.
 */
public class DisplayUtils {

    private static boolean landscape = true;
    private static boolean clearCurrentPosition = false;
    private static int currentPosition = 0;

    public static void landscape(Activity activity) {
        if (landscape) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public static void setLandscape(boolean isLandscape) {
        landscape = isLandscape;
    }

    public static void toggleScreenOrientation(Activity activity) {
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        }
    }

    public static boolean isClearCurrentPosition() {
        return clearCurrentPosition;
    }

    public static void setClearCurrentPosition(boolean clear) {
        clearCurrentPosition = clear;
    }

    public static int getCurrentPosition() {
        return currentPosition;
    }

    public static void setCurrentPosition(int position) {
        currentPosition = position;
    }
}
