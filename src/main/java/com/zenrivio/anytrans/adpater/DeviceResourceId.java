package com.zenrivio.anytrans.adpater;

import android.text.TextUtils;

import com.zenrivio.anytrans.R;

/**
 * Maps a device type code to its user icon: 500 android, 600/601/700 ios,
 * 800/801 client, anything else web. Empty codes fall back to android.
 */
public class DeviceResourceId {

    public static int getResourceId(String deviceType) {
        int id = R.mipmap.transfer_user_android;
        // TextUtils.isEmpty also treats null as empty, so a null code keeps the android icon. A
        // switch on a null String would throw.
        if (!TextUtils.isEmpty(deviceType)) {
            switch (deviceType) {
                case "600":
                case "601":
                case "700":
                    id = R.mipmap.transfer_user_ios;
                    break;
                case "800":
                case "801":
                    id = R.mipmap.transfer_user_client;
                    break;
                case "500":
                    id = R.mipmap.transfer_user_android;
                    break;
                default:
                    id = R.mipmap.transfer_user_web;
                    break;
            }
        }
        return id;
    }
}
