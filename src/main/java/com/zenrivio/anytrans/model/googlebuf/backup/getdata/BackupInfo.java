/*
 * Collects a snapshot of device details and storage volumes and serializes it as the info field of
 * an IMBDevice, which it returns as an in-memory stream.
 */
package com.zenrivio.anytrans.model.googlebuf.backup.getdata;

import com.zenrivio.anytrans.IMBDeviceOuterClass.IMBDevice;
import com.zenrivio.anytrans.IMBDeviceOuterClass.IMBInfo;
import com.zenrivio.anytrans.config.ServerConfig;
import com.zenrivio.anytrans.model.device.AndroidDeviceInfo;
import com.zenrivio.anytrans.model.device.DeviceStorage;
import com.zenrivio.anytrans.model.message.MessagePermissionProcess;
import com.zenrivio.protocol.response.device.StorageData;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class BackupInfo {

    public InputStream getInfo(){
        AndroidDeviceInfo info = new AndroidDeviceInfo();

        DeviceStorage deviceStorage = new DeviceStorage();
        // Each StorageData becomes one Storage entry. A null description or root path is sent as
        // an empty string, and the storage kind is sent as its toString text. The list is iterated
        // without a null check, so getInfo must return a list.
        List<StorageData> datas     = deviceStorage.getInfo();
        List<IMBInfo.Storage> storages = new ArrayList<>();

        for (StorageData data : datas){
            IMBInfo.Storage storage = IMBInfo.Storage
                    .newBuilder()
                    .setStorageDescription(data.getDescription() == null ? "" : data.getDescription())
                    .setStorageKind(data.getStorageKind().toString())
                    .setStorageRootPath(data.getRootPath() == null ? "" : data.getRootPath())
                    .setTotalSize(data.getTotalSize())
                    .setAvailableSize(data.getAvailable())
                    .build();

            storages.add(storage);
        }

        // isPad is true when MessagePermissionProcess reports no SMS support. isGoogle is true
        // only when the sub-platform equals "google" exactly. updateTime is the current time in
        // epoch milliseconds. The battery level is sent as a string, so 57 becomes "57". The app
        // version comes from the ServerConfig singleton.
        IMBInfo imbInfo = IMBInfo.newBuilder()
                .setDevAppVersion(ServerConfig.getInstance().getVersion())
                .setDevBaseband(info.getBaseBand()== null ? "" :info.getBaseBand())
                .setDevModel(info.getDeviceModel() == null ? "" : info.getDeviceModel())
                .setDevName(info.getDeviceName() == null ? "" : info.getDeviceName())
                .setDevScreenResolution(info.getScreenSize() == null ? "":info.getScreenSize())
                .setIsPad(!MessagePermissionProcess.getInstance().supportSMS())
                .setIsGoogle(info.getSubPlatform().equals("google"))
                .setDevSerialNumber(info.getSerialNumber())
                .setDevBrand(info.getBrand())
                .setUpdateTime(System.currentTimeMillis())
                .setDevBatteryLevel(""+info.getBatteryLevel())
                .setDevVersion(info.getAndroidVersion()!= null ? info.getAndroidVersion() :"")
                .addAllStorage(storages)
                .build();

        // Only the info field is set on this IMBDevice.
        IMBDevice device = IMBDevice.newBuilder().setInfo(imbInfo).build();
        return new ByteArrayInputStream(device.toByteArray());
    }
}
