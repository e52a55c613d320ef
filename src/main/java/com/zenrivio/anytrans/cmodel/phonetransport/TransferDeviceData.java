/*
 * Summary of one remote device's transfer history as built by TransferRecordModel: device identity
 * and platform, the device row's modify time, and one TransferSessionData per stored session.
 * Holds only fields with getters and setters.
 */
package com.zenrivio.anytrans.cmodel.phonetransport;

import com.zenrivio.anytrans.sqlite.model.TransferHistoryBean;
import com.zenrivio.protocol.GroupProgressData;

import java.util.List;
import java.util.Map;

public class TransferDeviceData {
    /**
     * Taken from the name of the first session found for this device, not from the device row.
     */
    private String deviceName;
    private String deviceId;
    private String platForm;
    /**
     * Parsed with Long.valueOf from the device row's modifytime string.
     */
    private long modifyTime;
    /**
     * TransferRecordModel starts this as an empty list and does not add to it.
     */
    private List<TransferHistoryBean> transferHistorys;
    /**
     * Receives one entry per session row found for the device; filesSizeAndcount fills in each
     * entry's size and count from the history table.
     */
    private List<TransferSessionData> transferSessionDatas;
    private long size;
    private long count;
    private Map<String, GroupProgressData> groupProgressData;


    public String getDeviceId() {
        return deviceId;
    }

    public void setDeviceId(String deviceId) {
        this.deviceId = deviceId;
    }

    public List<TransferHistoryBean> getTransferHistorys() {
        return transferHistorys;
    }

    public void setTransferHistorys(List<TransferHistoryBean> transferHistorys) {
        this.transferHistorys = transferHistorys;
    }

    public List<TransferSessionData> getTransferSessionDatas() {
        return transferSessionDatas;
    }

    public void setTransferSessionDatas(List<TransferSessionData> transferSessionDatas) {
        this.transferSessionDatas = transferSessionDatas;
    }

    public long getModifyTime() {
        return modifyTime;
    }

    public void setModifyTime(long modifyTime) {
        this.modifyTime = modifyTime;
    }

    public String getDeviceName() {
        return deviceName;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public long getCount() {
        return count;
    }

    public void setCount(long count) {
        this.count = count;
    }

    public Map<String, GroupProgressData> getGroupProgressData() {
        return groupProgressData;
    }

    public void setGroupProgressData(Map<String, GroupProgressData> groupProgressData) {
        this.groupProgressData = groupProgressData;
    }

    public String getPlatForm() {
        return platForm;
    }

    public void setPlatForm(String platForm) {
        this.platForm = platForm;
    }
}
