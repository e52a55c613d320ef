/*
 * Lists the device's storage areas with total and available bytes for each, as StorageData
 * entries. getInfo adds the internal data partition first, then getSdcardList adds one entry per
 * storage volume and labels it as the primary or a secondary card. Volume paths come from
 * StorageManager.getStorageVolumes plus the hidden getPathFile on Android N and later, from the
 * hidden getVolumePaths otherwise or when that fails, and from the primary external directory
 * alone if both give nothing. As a side effect, the latest secondary card path is stored through
 * RecordUtil.
 */
package com.zenrivio.anytrans.model.device;

import a_vcard.android.text.TextUtils;

import android.content.Context;
import android.os.Build;
import android.os.Environment;
import android.os.StatFs;
import android.os.storage.StorageManager;
import android.os.storage.StorageVolume;

import com.zenrivio.anytrans.MainApplication;
import com.zenrivio.anytrans.model.file.secondarysdcard.RecordUtil;
import com.zenrivio.anytrans.util.log.LogMessagerUtil;
import com.zenrivio.protocol.response.device.EnumStorageKind;
import com.zenrivio.protocol.response.device.StorageData;

import java.io.File;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

public class DeviceStorage {
    private static final String TAG = DeviceStorage.class.getName();

    /**
     * The internal entry is added only when its total size is positive; an exception anywhere
     * stops collection and returns whatever entries were already added.
     */
    public List<StorageData> getInfo() {

        List<StorageData> volumeList = new ArrayList<>();
        try {

            String path = Environment.getDataDirectory().getPath();
            long totalSize = getTotalSize(path);
            if (totalSize > 0) {
                StorageData storage = new StorageData();
                storage.setStorageKind(EnumStorageKind.INTERNAL);
                storage.setTotalSize(totalSize);
                long availableSize = getAvailableSize(path);
                storage.setAvailable(availableSize);
                volumeList.add(storage);
            }
            getSdcardList(volumeList);

        } catch (Exception e) {
            e.printStackTrace();
            LogMessagerUtil.error(getClass(), "读写出错：" + e.getMessage());
        }
        return volumeList;
    }

    /**
     * A volume whose path equals the primary external path is SDCARD and any other is
     * SECONDARYSDCARD; volumes with zero total size are dropped.
     */
    public void getSdcardList(List<StorageData> volumeList) {
        String path = Environment.getExternalStorageDirectory().getAbsolutePath();
        List<SdcardData> listSD = getExtSDCardPaths();
        for (SdcardData sd : listSD) {
            String rootPath = sd.getPath();
            long totalSize = getTotalSize(rootPath);
            if (totalSize > 0) {
                StorageData storage = new StorageData();
                if (sd.getPath().equals(path)) {
                    storage.setStorageKind(EnumStorageKind.SDCARD);
                } else {
                    storage.setStorageKind(EnumStorageKind.SECONDARYSDCARD);
                    // This is a substring test, so a volume at "/storage/emulated" is skipped when
                    // the primary path is "/storage/emulated/0".
                    if (path.contains(sd.getPath())) {
                        LogMessagerUtil.logERROR(TAG, "android sdcard contains another");
                        continue;
                    }
                    // Writes only when the path differs from the stored one; with several
                    // secondary volumes, the last one visited is the one that remains stored.
                    String lastpath = RecordUtil.getInstance().read(MainApplication.getContext(), "secondary_sdcard_path");
                    if (!sd.getPath().equals(lastpath)) {
                        RecordUtil.getInstance().writeOrupdate(MainApplication.getContext(), "secondary_sdcard_path", sd.getPath());
                    }

                }
                storage.setRootPath(rootPath);
                storage.setTotalSize(totalSize);
                long availableSize = getAvailableSize(rootPath);
                storage.setAvailable(availableSize);
                storage.setDescription(sd.getDescription());
                volumeList.add(storage);
            }
        }
    }

    private long getTotalSize(String path) {
        StatFs statFs = new StatFs(path);

        long blockSize = statFs.getBlockSize();
        long totalBlocks = statFs.getBlockCount();
        // Block size is widened to long before multiplying, so large volumes do not overflow, e.g.
        // 4096 × 1,000,000 blocks = 4,096,000,000 bytes.
        long totalSize = blockSize * totalBlocks;
        return totalSize;
    }

    private long getAvailableSize(String path) {
        StatFs statFs = new StatFs(path);
        long blockSize = statFs.getBlockSize();
        // Available blocks count only space usable by apps, so the result can be smaller than the
        // raw free space.
        long availableBlocks = statFs.getAvailableBlocks();
        return blockSize * availableBlocks;
    }

    public List<SdcardData> getExtSDCardPaths() {
        List<SdcardData> listSD = getSdcard();
        // When no volume path was found, the primary external storage directory is used as the
        // only entry.
        if (listSD == null || listSD.size() == 0) {
            SdcardData sd = new SdcardData();
            String path = Environment.getExternalStorageDirectory().getPath();
            sd.setPath(path);
            listSD.add(sd);
        }

        return listSD;
    }

    private List<SdcardData> getSdcard() {

        List<SdcardData> listSD = new ArrayList<>();

        try {
            // On N (API 24) and later the public volume list is used, but each path still has to
            // be read through reflection.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                StorageManager sm = (StorageManager) MainApplication.getContext().getSystemService(Context.STORAGE_SERVICE);
                List<StorageVolume> volumes = sm.getStorageVolumes();

                if (volumes == null)
                    return listSD;

                for (StorageVolume volume : volumes) {
                    String description = volume.getDescription(MainApplication.getContext());
                    SdcardData sd = new SdcardData();
                    sd.setDescription(description);
                    // Any reflection failure here jumps to the catch, which throws away the
                    // volumes gathered so far and uses getStoragePath instead.
                    Method getPath = StorageVolume.class.getMethod("getPathFile");
                    File storageFile = (File) getPath.invoke(volume);
                    if (storageFile == null)
                        continue;
                    String path = storageFile.getAbsolutePath();
                    if (TextUtils.isEmpty(path))
                        continue;

                    sd.setPath(path);
                    listSD.add(sd);
                }
            } else {
                listSD = getStoragePath();
            }
        } catch (Exception e) {
            listSD = getStoragePath();
        }

        return listSD;
    }

    /**
     * Returns an empty list when the hidden method is missing or fails, which leaves
     * getExtSDCardPaths to fall back to the primary directory.
     */
    private List<SdcardData> getStoragePath() {

        List<SdcardData> listSD = new ArrayList<>();

        try {
            StorageManager sm = (StorageManager) MainApplication.getContext().getSystemService(Context.STORAGE_SERVICE);
            Method getVolumePaths = StorageManager.class.getMethod("getVolumePaths");
            String[] volumes = (String[]) getVolumePaths.invoke(sm);
            if (volumes == null)
                return listSD;

            for (String path : volumes) {
                if (TextUtils.isEmpty(path))
                    continue;
                SdcardData sd = new SdcardData();
                sd.setPath(path);
                listSD.add(sd);
            }
        } catch (Exception e) {
            LogMessagerUtil.logERROR(TAG, "getStoragePath() failed" + e.getMessage());
        }

        return listSD;
    }


}
