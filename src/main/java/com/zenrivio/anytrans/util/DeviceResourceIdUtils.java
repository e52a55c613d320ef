/*
 * Maps a device platform string to an avatar drawable and a radar slot. getResourceId first
 * matches ConnectCode connection codes. Anything else falls through to getResourceIdWithPlatform,
 * which matches the plain names Android, iOS, mac and win. getRadarIndex works from the same plain
 * names.
 */
package com.zenrivio.anytrans.util;

import android.text.TextUtils;

import com.zenrivio.anytrans.R;
import com.zenrivio.serverlib.websocket.ConnectCode;

public class DeviceResourceIdUtils {
    public static int getResourceId(String devicePlantform){
        // Null or empty input keeps the Android icon, and so does the Android phone code.
        int resourceId=R.mipmap.user_android;
        if(!TextUtils.isEmpty(devicePlantform)){
            switch (devicePlantform){
                case ConnectCode.androidPhoneCode:
                    break;
                case ConnectCode.macWiFiCode:
                case ConnectCode.macAdbCode:
                case ConnectCode.winWiFiCode:
                case ConnectCode.winAdbCode:
                    resourceId=R.mipmap.user_pc;
                    break;
                case ConnectCode.iosPhoneCode:
                    resourceId=R.mipmap.user_iphone;
                    break;
                default:
                    // A value that is not a listed connection code is matched as a plain platform
                    // name, and anything unmatched there gets the web icon.
                    resourceId=getResourceIdWithPlatform(devicePlantform);

            }
        }

        return resourceId;
    }

    private static int getResourceIdWithPlatform(String platform){
        int resourceId=R.mipmap.user_web;
        if(!TextUtils.isEmpty(platform)){
            switch (platform){
                case "Android":
                    resourceId=R.mipmap.user_android;
                    break;
                case "iOS":
                    resourceId=R.mipmap.user_iphone;
                    break;
                case "mac":
                    resourceId=R.mipmap.user_pc;
                    break;
                case "win":
                    resourceId=R.mipmap.user_pc;
                    break;
                default:
                    break;
            }
        }
        return resourceId;
    }

    public  static  int getRadarIndex(String devicePlatform) {
        // Index 0 is shared by Android and by null or empty input. Any other unrecognised
        // non-empty value gives 4, so results range from 0 to 4.
        int index = 0;
        if (!TextUtils.isEmpty(devicePlatform)) {
            switch (devicePlatform) {

                case "Android":
                    index = 0;
                    break;
                case "iOS":
                    index = 1;
                    break;
                case "mac":
                    index = 2;
                    break;
                case "win":
                    index = 3;
                    break;
                default:
                    index = 4;
                    break;

            }
        }
        return index;
    }
}
