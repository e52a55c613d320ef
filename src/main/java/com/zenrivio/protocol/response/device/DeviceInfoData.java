package com.zenrivio.protocol.response.device;

import java.util.List;

public class DeviceInfoData {
    private String deviceName;
    private String deviceModel;
    private String deviceBrand;
    private String screenSize;
    private String androidVersion;
    private String subPlatform;
    private String appStore;
    private List<StorageData> storageDataList;

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setDeviceModel(String deviceModel) {
        this.deviceModel = deviceModel;
    }

    public void setDeviceBrand(String deviceBrand) {
        this.deviceBrand = deviceBrand;
    }

    public void setScreenSize(String screenSize) {
        this.screenSize = screenSize;
    }

    public void setAndroidVersion(String androidVersion) {
        this.androidVersion = androidVersion;
    }

    public void setSubPlatform(String subPlatform) {
        this.subPlatform = subPlatform;
    }

    public void setAppStore(String appStore) {
        this.appStore = appStore;
    }

    public void setStorageDataList(List<StorageData> storageDataList) {
        this.storageDataList = storageDataList;
    }
}
