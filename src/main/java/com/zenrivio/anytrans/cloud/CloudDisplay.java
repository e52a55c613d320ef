/*
 * Maps a cloud tag string to display resources: a title string and two icon sizes. Each method
 * switches over the six known tags and keeps its starting default for any other tag. A null tag
 * throws NullPointerException from the string switch.
 */
package com.zenrivio.anytrans.cloud;

import com.zenrivio.anytrans.R;

public class CloudDisplay {
    /**
     * Unknown tags fall back to the Google Drive title, e.g. "mega" yields R.string.google_drive.
     */
    public static int getTitle(String cloudTag) {
        int title = R.string.google_drive;
        switch (cloudTag) {
            case "googledrive":
                title = R.string.google_drive;
                break;
            case "iclouddrive":
                title = R.string.icloud_drive;
                break;
            case "onedrive":
                title = R.string.one_drive;
                break;
            case "dropbox":
                title = R.string.dropbox;
                break;
            case "box":
                title = R.string.Box;
                break;
            case "pcloud":
                title = R.string.pcloud;
                break;
        }
        return title;
    }

    /**
     * Each of the six known tags gets its own mipmap id.
     */
    public static int getCloudIcon(String cloudTag) {
        int drawable = R.string.google_drive;
        switch (cloudTag) {
            case "googledrive":
                drawable = R.mipmap.cloud_googledrive;
                break;
            case "iclouddrive":
                drawable = R.mipmap.cloud_icloud;
                break;
            case "onedrive":
                drawable = R.mipmap.cloud_onedrop;
                break;
            case "dropbox":
                drawable = R.mipmap.cloud_dropbox;
                break;
            case "box":
                drawable = R.mipmap.cloud_box;
                break;
            case "pcloud":
                drawable = R.mipmap.cloud_pcloud;
                break;
        }
        return drawable;
    }


    /**
     * Smaller icon variant: googledrive, onedrive and dropbox get newfind mipmaps, while
     * iclouddrive, box and pcloud reuse the same mipmaps as getCloudIcon.
     */
    public static int getMinCloudIcon(String cloudTag) {
        int minCloudIcon = R.string.google_drive;
        switch (cloudTag) {
            case "googledrive":
                minCloudIcon = R.mipmap.newfind_googledrive;
                break;
            case "iclouddrive":
                minCloudIcon = R.mipmap.cloud_icloud;
                break;
            case "onedrive":
                minCloudIcon = R.mipmap.newfind_onedrive;
                break;
            case "dropbox":
                minCloudIcon = R.mipmap.newfind_dropbox;
                break;
            case "box":
                minCloudIcon = R.mipmap.cloud_box;
                break;
            case "pcloud":
                minCloudIcon = R.mipmap.cloud_pcloud;
                break;
        }
        return minCloudIcon;
    }
}
