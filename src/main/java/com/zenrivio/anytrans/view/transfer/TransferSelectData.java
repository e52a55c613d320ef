package com.zenrivio.anytrans.view.transfer;

import com.zenrivio.anytrans.viewmodel.manager.FileMetaViewData;

import java.util.List;

import misavik.basicmodel.CloudUserAuth;

/**
 * One selection waiting to be sent to a device: local paths of one file type, or cloud files
 * with the account that reads them.
 */
public class TransferSelectData {
    private String groupId;
    private String fileType;
    private List<String> transferList;
    private String deviceId;
    private CloudUserAuth auth;
    private List<FileMetaViewData> fileMetaViewDataList;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getFileType() {
        return fileType;
    }

    public void setFileType(String fileType) {
        this.fileType = fileType;
    }

    public List<String> getTransferList() {
        return transferList;
    }

    public void setTransferList(List<String> transferList) {
        this.transferList = transferList;
    }

    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public CloudUserAuth getAuth() {
        return auth;
    }

    public void setAuth(CloudUserAuth auth) {
        this.auth = auth;
    }

    public List<FileMetaViewData> getFileMetaViewDataList() {
        return fileMetaViewDataList;
    }

    public void setFileMetaViewDataList(List<FileMetaViewData> fileMetaViewDataList) {
        this.fileMetaViewDataList = fileMetaViewDataList;
    }
}
